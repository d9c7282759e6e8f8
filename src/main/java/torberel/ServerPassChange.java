/*
 * Shows a dialog for changing either the web administration account password or the database
 * password, chosen by the constructor flag. The constructor builds the form, packs it, positions
 * it relative to the main frame and shows it. OK checks the old password against Settings,
 * requires matching non-empty new passwords and saves them; on failure the dialog stays open with
 * a red error line.
 */
package torberel;

import com.pelvetro.sun.awt.JSHTMLPanel;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Dialog that allows administrator to change the server or database password
 */

public class ServerPassChange extends JDialog implements ActionListener
{
	private JPasswordField	m_oldpass = new JPasswordField(25);
	private JPasswordField	m_newpass1 = new JPasswordField(25);
	private JPasswordField	m_newpass2 = new JPasswordField(25);

	private JButton			m_ok = new JButton("OK");
	private JButton			m_cancel = new JButton("Cancel");

	private JLabel m_error = new JLabel();

	/**
	 * False selects the server admin account, true the database password.
	 */
	private boolean m_bDB = false;

	/**
	 * Constructor
	 * @param bDB true to change the database password
	 */
	public ServerPassChange(boolean bDB)
	{
		super(Boot.mainFrame(), (!bDB) ? "Server Password" : "Database Password");
		// Assigned after super and before init, because init builds the panel from this flag.
		m_bDB = bDB;
		init();
	}

	public ServerPassChange()
	{
		super(Boot.mainFrame(), "Server Password");
		init();
	}

	private void init()
	{
		getContentPane().add("Center", getCentrePanel());
		getContentPane().add("South", getButtonsPanel());

		m_ok.addActionListener(this);
		m_cancel.addActionListener(this);

		pack();

		Boot.positionRelativeTo(ServerPassChange.this, Boot.mainFrame());
		// Shows the dialog from inside the constructor, so callers get it already visible.
		show();
	}

	private JPanel getCentrePanel()
	{
		JPanel result = null;

		JSHTMLPanel htmlPanel = new JSHTMLPanel(3);
		htmlPanel.setBorder( (Color) null);
		htmlPanel.addActionListener(this);
		String admin = (m_bDB) ? Settings.getDbPassword() :
				Settings.getWebAdminAccount();
		String instr = (m_bDB) ?
			"These options allow you to set the password required to access the database pages served by "
			+ Boot.productName()
			+ "." :
			"These options allow you to set the password required to access the administration pages served by "
			+ Boot.productName()
			+ ".";
		htmlPanel.setText(instr);

		// In database mode, a stored password equal to this literal is pre-filled and locked in
		// the old-password field, so the user only types the new one.
		if ((m_bDB) && "hello".equals(admin))
		{
			m_oldpass.setText("hello");
			m_oldpass.setEditable(false);
		} else
		{
			m_oldpass.setEchoChar('*');
		}

		m_newpass1.setEchoChar('*');
		m_newpass2.setEchoChar('*');

		m_error.setVisible(false);
		m_error.setForeground(Color.red);

		JLabel oldLabel = new JLabel("Enter old password:");
		// With no stored password the old-password row is disabled, and close skips the
		// old-password check.
		oldLabel.setEnabled(admin != null);
		m_oldpass.setEnabled(admin != null);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());


		UiUtil.addComponent(panel, htmlPanel, 1, 1, "w2f1l5r5t5b5");
		UiUtil.addComponent(panel, oldLabel, 1, 2, "l5r5t2");
		UiUtil.addComponent(panel, new JLabel("Enter new password:"), 1, 3, "l5r5t2");
		UiUtil.addComponent(panel, new JLabel("Retype new password:"), 1, 4, "l5r5t2b10");
		UiUtil.addComponent(panel, m_oldpass, 2, 2, "l5r5t2");
		UiUtil.addComponent(panel, m_newpass1, 2, 3, "l5r5t2");
		UiUtil.addComponent(panel, m_newpass2, 2, 4, "l5r5t2b10");

		// Hidden until setError makes it visible.
		UiUtil.addComponent(panel, m_error, 1, 5, "l5r5w4b10");

		result = panel;

		return result;
	}

	private JPanel getButtonsPanel()
	{
		JPanel result = new JPanel();

		result.add(m_ok);
		result.add(m_cancel);

		return result;
	}

	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == m_ok)
		{
			close(true);
		}
		else if (event.getSource() == m_cancel)
		{
			close(false);
		}
		else
		if (event.getSource() instanceof JSHTMLPanel)
		{
			if (event.getActionCommand().startsWith("help://"))
			{
				// no current help for jhtmlpanels
			}
		}
	}

	/**
	 * Close the dialog when the window is destroyed
	 */
	@Override
	public boolean handleEvent(Event event)
	{
		// Closing the window counts as Cancel; the event is still passed to the superclass.
		if (event.id == Event.WINDOW_DESTROY)
		{
			this.close(false);
		}

		return super.handleEvent(event);
	}

	/**
	 * Set error
	 * @param s
	 */
	private void setError(String s)
	{
		m_error.setText("Error: " + s);
		m_error.setVisible(true);
		// Re-layout and repack so the newly visible error line gets room.
		validate();
		pack();
	}

	/**
	 * Close dialog
	 * @param bOK
	 */
	private void close(boolean bOK)
	{
		boolean done = true;

		if (bOK)
		{
			done = false;
			// The server account is stored as "admin:" plus the password, so the typed old
			// password gets the same prefix before comparing; for example stored "admin:abc"
			// matches typed "abc". The database password is compared as typed.
			String oldPass = (m_bDB) ? "" : "admin:";
			String admin = (m_bDB) ? Settings.getDbPassword() :
				Settings.getWebAdminAccount();
			oldPass += m_oldpass.getText();

			if ((admin != null) && (!oldPass.equals(admin)))
			{
				setError("You have not entered the old password correctly");
			}
			else
			{
				String pass = m_newpass1.getText();

				// An empty new password is rejected before the two new entries are compared.
				if ("".equals(pass))
				{
					setError("You must set a new password");
				}
				else
				if (!pass.equals(m_newpass2.getText()))
				{
					setError("The two new passwords do not match");
				}
				else
				{
					if (m_bDB)
					{
						Settings.setDbPassword(pass);
					}
					else
					{
						String userPass = "admin:" + pass;
						Settings.setWebAdminAccount(userPass);
					}

					// Only a successful save or Cancel closes the dialog; each error path leaves
					// done false so the user can correct the entries.
					done = true;
				}
			}
		}

		if (done)
		{
			hide();
			dispose();
		}
	}
}
