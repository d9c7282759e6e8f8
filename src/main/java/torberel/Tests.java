package torberel;

/**
 * Registry of the test descriptors: the tests the program can start, each with its configurations
 * (the Tools popup offers a button for every configuration that has an image).
 */
public class Tests
{
	private static TestDescriptor[] s_descriptors = null;

	/**
	 * The descriptors, made at first use: they load their button images and texts.
	 */
	private static synchronized TestDescriptor[] descriptors()
	{
		// The method is synchronized, so concurrent first calls build one array and load the
		// images once.
		if (s_descriptors == null)
		{
			s_descriptors = new TestDescriptor[] {
				new TraceRoute$Descriptor(),
				new ICMPPing$Descriptor(),
				new PortProbeTest$Descriptor(),
				new PacketLossTest$Descriptor()
			};
		}
		return s_descriptors;
	}

	/**
	 * @return the classes of the tests there is a descriptor for
	 */
	public static Class[] getTests()
	{
		TestDescriptor[] d = descriptors();
		Class[] ret = new Class[d.length];
		for (int i = 0; i < d.length; i++)
			ret[i] = d[i].getTestClass();
		return ret;
	}

	/**
	 * @param testClass class of a test (TestDescriptor.getTestClass), or of a subclass of it
	 * @return its descriptor, or null if there is none
	 */
	public static TestDescriptor getDescriptor(Class testClass)
	{
		TestDescriptor[] d = descriptors();
		// An exact match is tried first, so a subclass with its own descriptor is not taken by an
		// earlier descriptor of its superclass.
		for (int i = 0; i < d.length; i++)
			if (d[i].getTestClass() == testClass)
				return d[i];
		// A null class matches nothing and gives null.
		for (int i = 0; testClass != null && i < d.length; i++)
			if (d[i].getTestClass().isAssignableFrom(testClass))
				return d[i];
		return null;
	}
}
