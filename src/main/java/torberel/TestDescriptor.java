package torberel;

/**
 * Contains details of a TestRunner
 * 
 */
public abstract class TestDescriptor
{
	/**
	 * Name of the tool
	 * 
	 * @return String
	 */
	public abstract String getName();

	/**
	 * Class of the test
	 * 
	 * @return Class
	 */
	public abstract Class getTestClass();

	/**
	 * Default configuration list
	 * 
	 * @return TestConfig[]
	 */
	public abstract TestConfig[] getDefaultConfigs();

	/**
	 * Configuration list for toolbar
	 * 
	 * @return TestConfig[]
	 */
	public abstract TestConfig[] getToolbarConfigs();

	/**
	 * Generate a new test runner
	 * 
	 * @param config
	 * @return
	 */
	public abstract TestRunner newInstance(TestConfig config);

	/**
	 * Test enabled?
	 * 
	 * @return
	 */
	public abstract boolean isEnabled();
}
