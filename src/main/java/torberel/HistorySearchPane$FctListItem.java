/*
 * Pairs a display label with the operator or keyword string used in a query; toString returns the
 * label so the item can be shown directly.
 */
package torberel;

class HistorySearchPane$FctListItem
{

    public String desc;
    public String fct;
    final HistorySearchPane pane;

    public HistorySearchPane$FctListItem(HistorySearchPane pane, String desc, String fct)
    {
        super();
        this.pane = pane;
        this.desc = desc;
        this.fct = fct;
    }

    public String toString()
    {
        return desc;
    }
}
