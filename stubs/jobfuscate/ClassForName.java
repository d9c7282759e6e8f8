// Stand-in for the obfuscator runtime class jobfuscate.ClassForName (an obfuscation-safe
// Class.forName shipped with the obfuscated product; not available here).
package jobfuscate;

public class ClassForName
{
	/**
	 * Loads a class by name.
	 * 
	 * @return the class, or null when it is absent
	 */
	public static Class forName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			return null;
		}
	}
}
