package torberel;

import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Strip at the bottom of the main panel showing the licence, product update, database update
 * and special offer messages with their links. The update and offer messages can be hidden;
 * the licence message can't.
 */
@SuppressWarnings("serial")
final class AppPanel$UpdatePanel extends JPanel implements HyperlinkListener
{
	private static final String HIDE_PRODUCT = "HIDE_PRODUCT_MESSAGE"; //NOI18N
	private static final String HIDE_DB = "HIDE_DB_MESSAGE"; //NOI18N
	private static final String HIDE_OFFERS = "HIDE_OFFERS_MESSAGE"; //NOI18N

	final LicensedTestPanel panel;
	private final JEditorPane m_text = new JEditorPane();
	private String m_license, m_product, m_db, m_offers;

	AppPanel$UpdatePanel(LicensedTestPanel panel)
	{
		super(new GridBagLayout());
		this.panel = panel;
		setBackground(Boot.NOTE_BACKGROUND_COLOR);
		setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Boot.NOTE_BORDER_COLOR));
		m_text.setContentType("text/html"); //NOI18N
		m_text.setEditable(false);
		m_text.setOpaque(false);
		m_text.addHyperlinkListener(this);
		UiUtil.addComponent(this, m_text, 0, 0, "x1f1l5r5t2b2");
		setVisible(false);
	}

	void setText(String licenseText, String productMessage, String dbMessage, String offersMessage)
	{
		m_license = licenseText;
		m_product = productMessage;
		m_db = dbMessage;
		m_offers = offersMessage;
		refresh();
	}

	private void refresh()
	{
		StringBuffer sb = new StringBuffer();
		line(sb, m_license, null, null);
		line(sb, m_product, HIDE_PRODUCT, "AppPanel#18");
		line(sb, m_db, HIDE_DB, "AppPanel#19");
		line(sb, m_offers, HIDE_OFFERS, "AppPanel#19");
		if (sb.length() > 0)
			m_text.setText("<html><body style=\"font-family: calibri, sans-serif\">" + sb + "</body></html>");
		setVisible(sb.length() > 0);
		panel.revalidate();
		panel.repaint();
	}

	private static void line(StringBuffer sb, String text, String hideAction, String hideKey)
	{
		if (text == null || text.length() == 0)
			return;
		sb.append("<div>").append(text);
		if (hideAction != null)
			sb.append(" &nbsp; <a href=\"").append(hideAction).append("\">").append(ResourceStrings.getString(hideKey)).append("</a>");
		sb.append("</div>");
	}

	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		String desc = e.getDescription();
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || desc == null)
			return;
		if (Boot.ACTION_ENTER_LICENSE.equals(desc))
			Boot.enterLicense();
		else if (Boot.ACTION_OPEN_UPDATES_DIALOG.equals(desc))
			new ProductUpdateDialog(Boot.getRouteMapper(), true);
		else if (HIDE_PRODUCT.equals(desc))
		{
			// asked whether to hide it for good; hidden now either way
			if (confirm("AppPanel#31"))
				Settings.setHideProdMessage(m_product);
			m_product = null;
			refresh();
		}
		else if (HIDE_DB.equals(desc))
		{
			if (confirm("AppPanel#32"))
				Settings.setAppGetDbHotLinksV(false);
			m_db = null;
			refresh();
		}
		else if (HIDE_OFFERS.equals(desc))
		{
			if (confirm("AppPanel#36"))
				Settings.setAppGetSpecialOffers(false);
			m_offers = null;
			refresh();
		}
		else
			Boot.openUrl2(desc);
	}

	private boolean confirm(String key)
	{
		return JOptionPane.showConfirmDialog(Boot.mainFrame(), ResourceStrings.getString(key), Boot.productName(),
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}
}
