package torberel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * The panel of the whois dialog: the fields of the current record (WhoisPanel and
 * its scrollbar) or the full results of all records looked up since the dialog was
 * last cleared, newest first. Handles in the full results look up further records.
 */
public class WhoisBox extends JPanel implements ActionListener, AdjustmentListener, HyperlinkListener, NetWhois.Listener
{
    /** WhoisParser's source for domain records */
    private static final int DOMAIN_SOURCE = 100;

    private JDialog m_dialog;

    private JLabel m_title = new JLabel();

    /** The scrollbar WhoisPanel scrolls by */
    private JScrollBar m_sb = new JScrollBar(JScrollBar.VERTICAL);

    private WhoisPanel m_panel;

    /** The full results */
    private JEditorPane m_full = new JEditorPane();

    private CardLayout m_cards = new CardLayout();
    private JPanel m_center = new JPanel(m_cards);

    private JButton m_showAll = new JButton();
    private JButton m_snap = new JButton(ResourceStrings.getString("whoisbox#3"));

    private boolean m_bShowingAll;

    /** Records shown (NetWhois or DomWhoisLookup), oldest first */
    private Vector m_history = new Vector();

    /** Key (RIR code plus handle) of the handle lookup being waited for */
    private String m_pendingKey;

    //=====================================================================
    public WhoisBox(JDialog dialog)
    //=====================================================================
    {
        m_dialog = dialog;
        m_panel = new WhoisPanel(m_sb, this);

        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(460, 340));

        m_title.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(m_title, BorderLayout.NORTH);

        JPanel fields = new JPanel(new BorderLayout());
        fields.add(m_panel, BorderLayout.CENTER);
        fields.add(m_sb, BorderLayout.EAST);
        m_sb.addAdjustmentListener(this);

        m_full.setEditable(false);
        m_full.addHyperlinkListener(this);

        m_center.add(fields, "fields");
        m_center.add(new JScrollPane(m_full), "all");
        add(m_center, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        m_showAll.setActionCommand("showall");
        m_showAll.addActionListener(this);
        m_snap.setActionCommand("snap");
        m_snap.addActionListener(this);
        buttons.add(m_showAll);
        buttons.add(m_snap);
        add(buttons, BorderLayout.SOUTH);

        setShowingAll(Settings.getWhoisPopupShowFull());
        NetWhois.addListener(this);
    }

    /** Shows a domain record alone. */
    //=====================================================================
    public void setWhois(DomWhoisLookup whois)
    //=====================================================================
    {
        clearHistory();
        m_history.addElement(whois);
        refresh();
    }

    /** Shows a network record after those shown before. */
    //=====================================================================
    public void addWhois(NetWhois whois)
    //=====================================================================
    {
        m_pendingKey = null;
        m_history.addElement(whois);
        refresh();
    }

    //=====================================================================
    public void clearHistory()
    //=====================================================================
    {
        m_history.removeAllElements();
        m_pendingKey = null;
    }

    /** Shows the full results (true) or the fields of the current record. */
    //=====================================================================
    public void setShowingAll(boolean b)
    //=====================================================================
    {
        m_bShowingAll = b;
        m_showAll.setText(ResourceStrings.getString(b ? "whoisbox#2" : "whoisbox#1"));
        m_cards.show(m_center, b ? "all" : "fields");
    }

    //=====================================================================
    public boolean action(Event e, Object arg)
    //=====================================================================
    {
        if ("showall".equals(arg))
        {
            setShowingAll(!m_bShowingAll);
            Settings.setWhoisPopupShowFull(m_bShowingAll);
            return true;
        }
        else
        if ("snap".equals(arg))
        {
            Boot.saveToUniqueFile("whois", "txt", getText());
            return true;
        }

        return super.action(e, arg);
    }

    public void actionPerformed(ActionEvent e)
    {
        action(new Event(e.getSource(), Event.ACTION_EVENT, e.getActionCommand()), e.getActionCommand());
    }

    /** Scrolling the fields. */
    public void adjustmentValueChanged(AdjustmentEvent e)
    {
        m_panel.repaint();
    }

    /** Links of the full results: W web page, E e-mail, H RIR code plus handle. */
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        String link = e.getDescription();

        if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || link == null || link.length() < 2)
            return;

        if (link.charAt(0) == 'W')
            Boot.openUrl2(link.substring(1));
        else
        if (link.charAt(0) == 'E')
            Boot.openUrl2("mailto:" + link.substring(1));
        else
        if (link.charAt(0) == 'H' && link.length() > 2)
        {
            int rir = Character.digit(link.charAt(1), 10);
            String handle = link.substring(2);
            NetWhois nw = NetWhois.getNetWhoisByHandle(handle, rir);

            if (nw != null)
                addWhois(nw);
            else
            {
                m_pendingKey = "" + rir + handle;
                m_title.setText(ResourceStrings.getStringWithArg("whoisbox#4", handle));
            }
        }
    }

    /** A handle lookup asked for by a link has finished. */
    public void netWhoisUpdate(final String key, final NetWhois whois)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (key.equals(m_pendingKey))
                    addWhois(whois);
            }
        });
    }

    /** Shows the newest record's fields and the full results of all. */
    //=====================================================================
    private void refresh()
    //=====================================================================
    {
        if (m_history.size() == 0)
            return;

        Object current = m_history.lastElement();

        if (current instanceof NetWhois)
        {
            NetWhois nw = (NetWhois)current;
            String[] lines = nw.getResponseLines();

            if (lines == null && nw.isISPInfoPresent())
                lines = new String[] {nw.getISP()}; // local network, no query made

            m_dialog.setTitle(ResourceStrings.getString("testviewpopup#1") + nw.getQueriedIP());
            m_title.setText(nw.getISP());
            setShowingAll(Settings.getWhoisPopupShowFull());
            m_panel.setWhois(lines, nw.getInitialQueryRIR()); // shows all when it finds no fields
        }
        else
        {
            DomWhoisLookup dw = (DomWhoisLookup)current;

            m_dialog.setTitle(ResourceStrings.getString("testviewpopup#2") + dw.getQuery());
            m_title.setText(dw.getQuery());
            setShowingAll(Settings.getWhoisPopupShowFull());
            m_panel.setWhois(dw.getLines(), DOMAIN_SOURCE);
        }

        m_sb.setValue(0);

        // Clickable reports are HTML with links, else the plain lines
        if (!Settings.getAppUseNewWhoisDialog())
        {
            StringBuffer sb = new StringBuffer("<html><body>");
            for (int i = m_history.size() - 1; i >= 0; i--)
            {
                Object w = m_history.elementAt(i);
                sb.append(w instanceof NetWhois ? ((NetWhois)w).toLinkableString() : ((DomWhoisLookup)w).toHtml());
                if (i > 0)
                    sb.append("<hr>");
            }
            m_full.setContentType("text/html");
            m_full.setText(sb.append("</body></html>").toString());
        }
        else
        {
            m_full.setContentType("text/plain");
            m_full.setText(getText());
        }

        m_full.setCaretPosition(0);
    }

    /** The lines of all records shown, newest first. */
    //=====================================================================
    private String getText()
    //=====================================================================
    {
        StringBuffer sb = new StringBuffer();

        for (int i = m_history.size() - 1; i >= 0; i--)
        {
            Object w = m_history.elementAt(i);
            String[] lines = (w instanceof NetWhois) ? ((NetWhois)w).getResponseLines() : ((DomWhoisLookup)w).getLines();

            for (int j = 0; lines != null && j < lines.length; j++)
                sb.append(lines[j]).append("\r\n");

            if (i > 0)
                sb.append("\r\n");
        }

        return sb.toString();
    }
}
