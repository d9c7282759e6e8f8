/*
 * An AWT component that calls Boot.onComponentAction on every action event before normal handling.
 */
package torberel;

import java.awt.Component;
import java.awt.Event;

class ActionComponent extends Component {
	
	/**
	 * action in a component
	 */
	@Override
	public boolean action(Event evt, Object obj) {
		Object target = evt.target;
		Boot.onComponentAction();
		
		return super.action(evt, obj);
	}
}
