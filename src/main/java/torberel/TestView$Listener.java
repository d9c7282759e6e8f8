package torberel;

/**
 * A listener for view events.
 */

public interface TestView$Listener {

   void viewAction(String s, AbstractTestView item);
}
