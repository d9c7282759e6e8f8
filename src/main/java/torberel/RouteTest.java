/*
 * Declares what each route test type supplies: name, view factory and class, image file, enabled
 * flag, supported tests.
 */
package torberel;

public abstract class RouteTest {
	public abstract String getName();

	public abstract AbstractTestView newInstance();

	public abstract boolean isEnabled();

	public abstract Class[] getSupportedTests();

	public abstract Class getTestView();

	public abstract String getImageFile();
}
