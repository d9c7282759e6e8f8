/*
 * Callback receiving a string together with its originating TestRunner.
 */
package torberel;

public interface Test$TestAction
{

	public abstract void testAction(String s, TestRunner testrunner);
}
