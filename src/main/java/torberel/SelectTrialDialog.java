/*
 * Shows four edition cards and lets the user pick a trial edition, switching the application to it
 * when the dialog closes. The stored edition code picks the initially selected card. Selecting a
 * card also expands it and collapses the others, while "More info" expands a card without
 * selecting it. The cards report clicks as old-style AWT action events, which the action method
 * routes. Every way of closing goes through close, which calls Boot.switchEdition only when the
 * selected code differs from the stored one.
 */
package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectTrialDialog extends JDialog implements ActionListener
{
	/**
	 * The newline-separated detail lines fill the expanded area; the null URL means no "Full
	 * details" link is drawn.
	 */
	private SelectTrialButton m_personal = new SelectTrialButton("Personal Edition", "Internet connectivity testing for\nhome users",
			"- Basic Internet connection analysis\n- IP locations on a world map\n- Whois lookups", null);
	private SelectTrialButton m_advanced = new SelectTrialButton("PC Advanced Edition", "In-depth connectivity testing\nfor more technical users",
			"- Advanced Internet connection analysis\n- Continuous connection testing\n- Packet loss and latency reports\n- Connectivity report history", null);
	private SelectTrialButton m_business = new SelectTrialButton("PC Business Edition", "An extended toolset for\nnetworking professionals",
			"- "+Boot.omniPathName()+" shows all possible routes\n- "+Boot.netVuName()+" shows all routes to multiple destinations\n- Single-user browser access\n- Application port testing\n- Trace report comparison\n- Continuous connection testing\n- Packet loss and latency reports\n- Connectivity report history", null);
	private SelectTrialButton m_supportpro = new SelectTrialButton("PC SupportPro Edition", "An extended toolset with\nreverse trace testing",
			"- "+Boot.omniPathName()+" shows all possible routes\n- "+Boot.netVuName()+" shows all routes to multiple destinations\n- Connection testing from remote systems\n- Single-user browser access\n- Application port testing\n- Trace report comparison\n- Continuous connection tests\n- Packet loss and latency reports\n- Connectivity report history", null);
	private JButton m_ok = new JButton("OK");
   
	public SelectTrialDialog()
	{
		super(Boot.mainFrame(), "Select TorbeRel Trial Edition");
		// Layout.
		JPanel pc = new JPanel(new GridBagLayout());
		m_ok.addActionListener(this);
		UiUtil.addComponent(pc, getTopPanel(), 0, 0, "x2w3f1");
		UiUtil.addComponent(pc, getPCPanel(), 0, 1, "x1y1f3a2");
		UiUtil.addComponent(pc, getButtonsPanel(), 0, 2, "w3a5");
		getContentPane().setLayout(new GridBagLayout());
		UiUtil.addComponent(getContentPane(), pc, 0, 0, "x1y1f3");
		// Initial selection.
		int nEdition = Settings.getAppTrialEdition();
		setSelectedEdition(nEdition);
		// Setup.
		setBackground(Color.black);
		pack();
		Boot.positionRelativeTo(this, Boot.mainFrame());
		show();
	}

	private JPanel getTopPanel()
	{
		return new SelectTrialTopPanel();
	}

	private JPanel getPCPanel()
	{
		JPanel pc = new JPanel(new GridBagLayout()) {
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				MiscUtil.fillVerticalGradient(g, 0, 0, getSize().width, getSize().height, new Color(0x353535), Color.black);
			}

		};
		JPanel pcLeft = new JPanel(new GridBagLayout());
		pcLeft.setOpaque(false);
		JPanel pcRight = new JPanel(new GridBagLayout());
		pcRight.setOpaque(false);
		UiUtil.addComponent(pcLeft, m_personal, 1, 2, "x1f1i7");
		UiUtil.addComponent(pcLeft, m_advanced, 1, 3, "x1f1i7");
		UiUtil.addComponent(pcRight, m_business, 2, 2, "x1f1i7");
		UiUtil.addComponent(pcRight, m_supportpro, 2, 3, "x1f1i7");
		UiUtil.addComponent(pc, pcLeft, 1, 1, "x1f1a2");
		UiUtil.addComponent(pc, pcRight, 2, 1, "x1f1a2");
		return pc;
	}
	
	private JPanel getButtonsPanel()
	{
		JPanel pc = new JPanel();
		pc.add(m_ok);
		return pc;
	}

	/**
	 * Maps stored codes to cards: 1 is personal, 2 business, 7 advanced, and any other code
	 * SupportPro.
	 */
	private void setSelectedEdition(int nFeatures)
	{
		switch (nFeatures)
		{
			case 1:
				setSelectedButton(m_personal);
				break;
			case 2:
				setSelectedButton(m_business);
				break;
			case 7:
				setSelectedButton(m_advanced);
				break;
			default:
				setSelectedButton(m_supportpro);
				break;
		}
	}

	/**
	 * Reverse mapping; SupportPro reads back as 5, and 2 is returned when no card is selected. A
	 * stored code such as 3 therefore selects SupportPro, reads back as 5, and close switches the
	 * edition to 5.
	 */
	private int getSelectedEdition()
	{
		if (m_personal.isSelected())
		{
			return 1;
		} 
		if (m_advanced.isSelected())
		{
			return 7;
		}
		if (m_business.isSelected())
		{
			return 2;
		}
		if (m_supportpro.isSelected())
		{
			return 5;
		}
		return 2;
	}

	/**
	 * Exactly one card ends up selected, and it is also the only expanded one.
	 */
	private void setSelectedButton(SelectTrialButton b)
	{
		m_personal.setSelected(b == m_personal);
		m_advanced.setSelected(b == m_advanced);
		m_business.setSelected(b == m_business);
		m_supportpro.setSelected(b == m_supportpro);
		setMoreInfoButton(b);
	}
	
	/**
	 * Expands b and collapses the rest; each change in size repacks the dialog.
	 */
	private void setMoreInfoButton(SelectTrialButton b)
	{
		m_personal.setExpanded(b == m_personal);
		m_advanced.setExpanded(b == m_advanced);
		m_business.setExpanded(b == m_business);
		m_supportpro.setExpanded(b == m_supportpro);
	}

	public boolean handleEvent(Event e)
    {
		if (e.id == Event.WINDOW_DESTROY)
		{
			 close();
		}
        return super.handleEvent(e);
    }

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_ok)
		{
			close();
		}
	}

	public boolean action(Event e, Object oWhat)
	{
		if (e.target == m_ok)
		{
			close();
		}
		else if (e.target instanceof SelectTrialButton && "select".equals(oWhat))
		{
			// A single press moves both selection and expansion to the pressed card.
			setSelectedButton((SelectTrialButton) e.target);
		}
		else if (e.target instanceof SelectTrialButton && "doubleselect".equals(oWhat))
		{
			// Selects and closes in one step, so close applies that card's edition.
			setSelectedButton((SelectTrialButton) e.target);
			close();
		}
		else if (e.target instanceof SelectTrialButton && "moreinfo".equals(oWhat))
		{
			// Only the expansion moves; the selection stays where it was.
			setMoreInfoButton((SelectTrialButton) e.target);
		}
		// Returning true marks the event as handled.
		return true;
	}

	private void close()
	{
		// Closing with the stored edition still selected leaves the edition alone.
		int nCurrentEdition = Settings.getAppTrialEdition();
		int nNewEdition = getSelectedEdition();
		if (nCurrentEdition != nNewEdition)
		{
			Boot.switchEdition(nNewEdition);
		}
		hide();
		dispose();
	}
}
