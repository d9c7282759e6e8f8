/*
 * A hyperlink listener for the trace-route pane that opens the history-search help URL from the
 * resource strings when a link is activated; other events, such as entering or leaving the link,
 * are ignored.
 */
package torberel;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HistorySearchPaneTypeTraceRoutePaneClosure
    implements HyperlinkListener
{

    final HistorySearchPane$TypeTraceRoutePane pane;

    public void hyperlinkUpdate(HyperlinkEvent hyperlinkevent)
    {
        if(hyperlinkevent.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED)
            Boot.openUrl2(ResourceStrings.getString("urlHistorySearch"));
    }

    HistorySearchPaneTypeTraceRoutePaneClosure(HistorySearchPane$TypeTraceRoutePane pane)
    {
        this.pane = pane;
    }
}
