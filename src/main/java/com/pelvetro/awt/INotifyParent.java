package com.pelvetro.awt;

import java.awt.Component;
import java.awt.Event;

/**
 * Callbacks for a child: pass an Event upward, or hand over a Component.
 */
public interface INotifyParent {
	boolean postEvent(Event e); 
	void killMe(Component c); 
}
