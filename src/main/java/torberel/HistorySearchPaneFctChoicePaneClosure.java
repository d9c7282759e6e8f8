/*
 * Forwards only activated hyperlink events, not hover enter or exit, to the wrapped
 * HistorySearchPane$FctChoicePane by calling its next method.
 */
package torberel;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HistorySearchPaneFctChoicePaneClosure implements HyperlinkListener {
	
	final HistorySearchPane$FctChoicePane choicePane;

	HistorySearchPaneFctChoicePaneClosure(HistorySearchPane$FctChoicePane pane)
	{
		this.choicePane = pane;
	}
	
	public void hyperlinkUpdate(HyperlinkEvent ev) {
		if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			choicePane.next();
		}
	}
	
}
