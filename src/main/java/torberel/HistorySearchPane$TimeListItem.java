/*
 * Pairs a millisecond value with a display label; toString returns the label so the item can be
 * shown directly in a list.
 */
package torberel;

class HistorySearchPane$TimeListItem
{

    long millis;
    private String desc;
    final HistorySearchPane pane;

    public HistorySearchPane$TimeListItem(HistorySearchPane pane, long millis, String desc)
    {
        super();
        this.pane = pane;
        this.millis = millis;
        this.desc = desc;
    }

    public String toString()
    {
        return desc;
    }
}
