/*
 * A form for ping history search criteria: an and/or chooser, a responding-IP field,
 * round-trip-time and sent-TTL numeric conditions, a free-text advanced field, and an info text
 * whose link opens a help URL. appendCriteria copies these into a HistorySearchQuery: the and/or
 * keyword, then the target host from the parent pane and the responding IP as equality terms, then
 * each non-empty numeric condition, then the advanced text with an empty key and operator. When a
 * numeric value is not a non-negative number, it shows an error and returns false so the caller
 * can abandon the query.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HistorySearchPane$TypePingPane extends JPanel
{

    private JTextField adv;
    private JTextField ipresp;
    private HistorySearchPane$NumberSearchCriteria rtt;
    private HistorySearchPane$NumberSearchCriteria sent_tll;
    private HistorySearchPane$FctChoicePane andOr;
    final HistorySearchPane pane;

    public HistorySearchPane$TypePingPane(HistorySearchPane pane)
    {
        super();
        this.pane = pane;
        rtt = new HistorySearchPane$NumberSearchCriteria(pane, "rtt", "");
        sent_tll = new HistorySearchPane$NumberSearchCriteria(pane, "sent_ttl", "");
        ipresp = new JTextField(10);
        adv = new JTextField(10);
        setLayout(new GridBagLayout());
        // Built with a two-item list, so next() on andOr toggles between "and" and "or".
        andOr = new HistorySearchPane$FctChoicePane(pane, new HistorySearchPane$FctListItem[] {
            new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#20"), "and"), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#21"), "or")
        });
        // i counts grid rows; each i++ moves the next block one row down.
        int i = 0;
        JPanel jpanel = new JPanel(new GridBagLayout());
        GraphicsX.gbAdd(jpanel, andOr, 0, 0, "");
        GraphicsX.gbAdd(jpanel, new JLabel(ResourceStrings.getString("HistorySearchPane#22")), 1, 0, "l2x1a4");
        GraphicsX.gbAdd(this, jpanel, 0, i++, "l1w3x1f1a4b4");
        JPanel jpanel1 = new JPanel(new GridBagLayout());
        GraphicsX.gbAdd(jpanel1, blabel(ResourceStrings.getString("HistorySearchPane#23")), 0, 0, "l4b4");
        GraphicsX.gbAdd(jpanel1, ipresp, 1, 0, "x1f1a4w2l4b4");
        GraphicsX.gbAdd(this, jpanel1, 0, i++, "w3x1f1a4");
        JPanel jpanel2 = new JPanel(new GridBagLayout());
        GraphicsX.gbAdd(jpanel2, blabel(ResourceStrings.getString("HistorySearchPane#24")), 0, 0, "l4b4");
        GraphicsX.gbAdd(jpanel2, rtt.editpane, 1, 0, "l2b4");
        GraphicsX.gbAdd(jpanel2, blabel("ms"), 2, 0, "l2x1a4b4");
        GraphicsX.gbAdd(this, jpanel2, 0, i++, "w3x1a4");
        JPanel jpanel3 = new JPanel(new GridBagLayout());
        GraphicsX.gbAdd(jpanel3, blabel(ResourceStrings.getString("HistorySearchPane#25")), 0, 0, "l4b4");
        GraphicsX.gbAdd(jpanel3, sent_tll.editpane, 1, 0, "l2x1a4w2b4");
        GraphicsX.gbAdd(this, jpanel3, 0, i++, "w3x1a4");
        // The advanced label and its field share row i, in columns 0 and 1.
        GraphicsX.gbAdd(this, blabel(ResourceStrings.getString("HistorySearchPane#26")), 0, i, "l4");
        GraphicsX.gbAdd(this, adv, 1, i++, "l4f1x1a4w2");
        JTextPane infoPane = pane.createInfoText((new StringBuilder("<div style=\"font: Dialog; font-size: 10;\"><i>")).append(ResourceStrings.getString("HistorySearchPane#27")).append("</i></div>").toString(), true);
        infoPane.addHyperlinkListener(new HyperlinkListener() {

            public void hyperlinkUpdate(HyperlinkEvent hyperlinkevent)
            {
                if(hyperlinkevent.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
                    Boot.openUrl2(ResourceStrings.getString("urlHistorySearch"));
            }
        }
);
        GraphicsX.gbAdd(this, infoPane, 0, i++, "w3x1f1a4l5");
    }

    public boolean appendCriteria(HistorySearchQuery historysearchquery)
    {
        // The chosen keyword, "and" or "or", is stored once on the query rather than per
        // parameter.
        historysearchquery.andOr = andOr.getFct().fct;
        // "ipto" comes from the parent pane's host field; an empty IP field adds no term.
        appendIPCriteria(historysearchquery, "ipto", pane.jfhost.getText());
        appendIPCriteria(historysearchquery, "ipresp", ipresp.getText());
        // On failure this returns before sent_ttl and the advanced text are added, although the IP
        // terms are already on the query.
        if(!appendCriteria(historysearchquery, rtt))
        {
            // getVal(false) returns the raw text, so the message shows the rejected input, such as
            // "-5" or "abc".
            pane.showErrorMessage(ResourceStrings.getFormatted("HistorySearchPane#28", new String[] {
                (new StringBuilder()).append(rtt.getVal(false)).toString()
            }
));
            return false;
        }
        if(!appendCriteria(historysearchquery, sent_tll))
        {
            pane.showErrorMessage(ResourceStrings.getFormatted("HistorySearchPane#29", new String[] {
                (new StringBuilder()).append(sent_tll.getVal(false)).toString()
            }
));
            return false;
        }
        // Empty advanced text adds nothing; any other text is appended as-is, with an empty key
        // and operator.
        String s = adv.getText();
        if(s.length() == 0)
            s = null;
        if(s != null)
            historysearchquery.appendParam("", "", s);
        return true;
    }

    private void appendIPCriteria(HistorySearchQuery historysearchquery, String s, String s1)
    {
        if(s1 == null || s1.length() == 0)
        {
            return;
        } else
        {
            historysearchquery.appendParam(s, "=", s1);
            return;
        }
    }

    private boolean appendCriteria(HistorySearchQuery historysearchquery, HistorySearchPane$NumberSearchCriteria numbersearchcriteria)
    {
        // Blank text means the condition is left out, and this counts as valid.
        if(numbersearchcriteria.getVal(false).length() == 0)
            return true;
        // The checked getVal() returns null for non-numeric or negative text, such as "abc" or
        // "-1".
        if(numbersearchcriteria.getVal() == null)
        {
            return false;
        } else
        {
            // For example, key "rtt", operator ">" and value "50" append the parameter ("rtt",
            // ">", "50").
            historysearchquery.appendParam(numbersearchcriteria.key, numbersearchcriteria.getFct(), numbersearchcriteria.getVal());
            return true;
        }
    }

    private JLabel blabel(String s)
    {
        return pane.createKeyLabel(s);
    }
}
