/*
 * A small panel that shows the currently chosen item as one bold link in a read-only HTML editor
 * pane, with a hyperlink listener built from this panel attached to it. The item list is either
 * four comparison operators (>, <, =, !=) with localized labels or an array the caller supplies.
 * nfct is the current index: setFct renders the item at that index, next() moves it forward and
 * wraps to the first item, and getFct() returns the item so callers can read its operator string.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.GridBagLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;

class HistorySearchPane$FctChoicePane extends JPanel
{

    /**
     * Items to cycle through; nfct indexes into this array and stays below fcta.length.
     */
    HistorySearchPane$FctListItem fcta[];
    int nfct;
    JEditorPane jep;
    final HistorySearchPane pane;

    public HistorySearchPane$FctChoicePane(HistorySearchPane pane)
    {
        super();
        this.pane = pane;
        fcta = (new HistorySearchPane$FctListItem[] {
            new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#45"), ">"), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#46"), "<"), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#47"), "="), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#48"), "!=")
        });
        nfct = 0;
        jep = new JEditorPane();
        init();
    }

    public HistorySearchPane$FctChoicePane(HistorySearchPane pane, HistorySearchPane$FctListItem items[])
    {
        super();
        this.pane = pane;
        fcta = (new HistorySearchPane$FctListItem[] {
            new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#45"), ">"), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#46"), "<"), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#47"), "="), new HistorySearchPane$FctListItem(pane, ResourceStrings.getString("HistorySearchPane#48"), "!=")
        });
        nfct = 0;
        jep = new JEditorPane();
        // Replaces the default operators before init renders item 0, so an empty array here would
        // make setFct(0) throw.
        fcta = items;
        init();
    }

    private void init()
    {
        setLayout(new GridBagLayout());
        jep.setContentType("text/html");
        jep.setOpaque(false);
        jep.setEditable(false);
        // Runs after the content type is set to text/html, so the markup is rendered rather than
        // shown as plain text.
        setFct(0);
        jep.addHyperlinkListener(new HistorySearchPaneFctChoicePaneClosure(this));
        GraphicsX.gbAdd(this, jep, 0, 0, "x1y1f3");
    }

    public HistorySearchPane$FctListItem getFct()
    {
        return fcta[nfct];
    }

    private void setFct(int i)
    {
        nfct = i;
        // The empty href makes the label a link so the hyperlink listener receives its events; the
        // text shown is the item's toString, its description.
        jep.setText((new StringBuilder("<div style=\"font: Dialog; font-size:12\"><nobr><b><a href=\"\">")).append(fcta[i].toString()).append("</a></b></nobr></div>").toString());
    }

    final void next()
    {
        // The modulo wraps the index: with four items, index 3 becomes (3+1)%4 = 0, and setFct
        // then re-renders.
        nfct = (nfct + 1) % fcta.length;
        setFct(nfct);
    }
}
