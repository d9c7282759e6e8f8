/*
 * Runs a dialog where the user enters a license key, which is checked and then activated off the
 * event thread. The go method stores the license helper, fills the field with the previous key and
 * starts a short auto-paste thread before showing the dialog. The doOK method normalizes and
 * prechecks the key, then starts a second thread on this same Runnable to activate it. The run
 * method tells the two threads apart by identity, and go must run before doOK or run because both
 * use m_lh.
 */
package com.pelvetro.awt;

import com.pelvetro.awt.datatransfer.Clipboard;
import com.pelvetro.license.KeyActivator;
import com.pelvetro.license.MultiLHelp;
import com.pelvetro.license.LicenseManager;
import com.pelvetro.license.LicenseKey;
import com.pelvetro.rc.RC;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

/** 
	Dialog box for entering in a new license key.
*/  

public class EditLicense extends SimpleDialog implements Runnable {
	private KeyActivator m_activator = new KeyActivator();
	private MenuTextField iKey = new MenuTextField(60);
	private Label iStatus = new Label();
	private MultiLHelp m_lh;
	/**
	 * Set from m_lh.checkAll(1) in go; when true, keyDown swallows Ctrl+V and the field's popup
	 * Paste does nothing.
	 */
	private boolean m_bNoPaste;
	private String m_oldKey;
	private String m_newKey;
	/**
	 * Kept so run can tell the auto-paste thread from the validation thread that doOK starts on
	 * this object.
	 */
	private Thread m_autopaste;
	
	public EditLicense(Frame parent, String productName) { 
		super(parent, RC.s("L_KEY_TITLE", productName));
		MyPanel p = new MyPanel();
		p.setInsets(new Insets(5, 5, 5, 5));
		p.setLayout(new GridBagLayout());
		p.gbAdd(RC.s("L_KEY_LICENSEKEY"), 0, 0);
		p.gbAdd(iKey, 1, 0, "x1f1l4r4");
		p.gbAdd(iOK, 3, 0);
		p.gbAdd(iStatus, 1, 1, "x1f1");
		add(p);
	}
	
	public EditLicense(Frame parent, String productName, String licenseKey) {
		this(parent, productName);
		m_oldKey = licenseKey;
	}

	public boolean action(Event e, Object arg) {
		final Object target = e.target;
		
		if (target == iKey)
			doOK();

		return super.action(e, arg);
	}
	
	private void doEnables(boolean bEnables) {
		iOK.enable(bEnables);
		iKey.enable(bEnables);
	}
	
	private void doInvalidKey(String msg) {
		iKey.selectAll();
		iKey.requestFocus();
		setStatus(msg, true);
	}
	
	public boolean doOK() {
		String origKey = iKey.getText();
		LicenseManager lh = m_lh.getLHelpFor(origKey);
		// The typed text is replaced by the manager's key description; null, from no matching
		// manager or no description, marks the key invalid.
		m_newKey = lh == null ? null : lh.getKeyDescription(origKey);
		
		if (m_newKey != null) {
			LicenseKey key = lh.parseKey(m_newKey);
			String info;
			// A key whose getExpiryText is non-null is refused, and the warning shows that text.
			if (key != null 
			&& (info = key.getExpiryText()) != null) {
				doInvalidKey(RC.s("L_KEY_TRIALEXPIRED", info));
			} else {
				// The controls stay disabled until the validation pass in run turns them back on.
				doEnables(false);
				new Thread(this, getClass().getName()).start();
			}
		} else {
			doInvalidKey(RC.s("L_KEY_INVALIDKEY"));
		}
		
 		return true;
	}

	public String doThankYou() {
		String thankyou = null;
		// The registration string is built only when the key changed and the activator reports it
		// is not activated; otherwise the result is null.
		if (isNewLicenseKey() && !m_activator.isActivated()) {
			LicenseManager lh = m_lh.getLHelpFor(m_newKey);
			thankyou = new StringBuilder()
					.append("http://secure.vendor.example/crm/ThankYou?q=")
					.append(lh.buildRegistrationInfo())
					.toString();
		} 
		return thankyou;
	}

	public String go(LicenseManager lh) {
		return go(new MultiLHelp(lh));
	}

	public String go(MultiLHelp lh) {
		m_lh = lh;

		m_bNoPaste = m_lh.checkAll(1);
		iKey.setAllowPaste(!m_bNoPaste);

		setStatus(RC.s("L_KEY_TIP"), false);
		// Fallback order is the constructor's key, then the active license's key, then the empty
		// string, so isNewLicenseKey never compares against null.
		m_oldKey = (m_oldKey != null) 
		        ? m_oldKey 
		        : m_lh.getActiveLicense().getKeyString(); 
		m_oldKey = (m_oldKey != null) ? m_oldKey : "";
		iKey.setFont(new Font("Courier", Font.PLAIN, 14));
		iKey.setText(m_oldKey);
		iKey.selectAll();
		pack();
		centerOverParent();
		m_autopaste = new Thread(this);
		m_autopaste.start();
		return (String) super.go();
	}

	private boolean isNewLicenseKey() {
		return !m_oldKey.equals(m_newKey); 
	}

	public boolean keyDown(Event e, int key) {
		if (m_bNoPaste
		&& key==22/*Ctrl+V*/) return true;
		return super.keyDown(e, key);
	}

	public void run() {
		if (Thread.currentThread() == m_autopaste) {
			// Note: We get here on first display of the dialog.
			try {
				// After the pause, clipboard text is pasted only if the field is still empty and
				// some manager yields a description for that text.
				Thread.sleep(250);
			} catch (Exception e) {}
			if (iKey.getText().length() == 0) {
				String text = Clipboard.getString();
				if (text != null) {
					LicenseManager lh = m_lh.getLHelpFor(text);
					String key = lh == null ? null : lh.getKeyDescription(text);
					if (key != null) {
						iKey.setText(key);
					}
				}
			}
		} else {
			// Note: We get here only after doOK accepted the entered key.
			String rMsg = null;
			// An unchanged key skips activation, so rMsg stays null and the dialog closes
			// returning that same key.
			if (isNewLicenseKey()) {
				setStatus(RC.s("L_KEY_VALIDATING"), false);
				rMsg = m_activator.go(m_lh.getLHelpFor(m_newKey), m_newKey);
			}
			
			doEnables(true);	
			if (rMsg != null) {
				// A non-null message from the activator is shown in red and the dialog stays open
				// for another try.
				doInvalidKey(rMsg);
			} else {
				setReturn(m_newKey); // Note: _Could_ be the same as old key.
				destroyWindow();
			}
		}	
	}

	private void setStatus(String statusText, boolean bWarning) {
		iStatus.setText(statusText);
		iStatus.setForeground(
			bWarning ? Color.red : Color.darkGray
		);    
	}
}
