/*
 * Registers the comparison view. It accepts only ComparisonTest, is always enabled, and each new
 * instance is a ComparisonPanel$View bound to this descriptor.
 */
package torberel;

public class ComparisonPanel$ViewDescriptor extends RouteTest
  {
    public Class[] getSupportedTests()
    {
      Class ret[] = { ComparisonTest.class };
      return ret;
    }

    public Class getTestView()
    { return ComparisonPanel$View.class; }

    public boolean isEnabled()
    { return true; }

    public String getName()
    { return "Comparison"; }

    public String getImageFile()
    { return "viewanalysis.png"; }

    public AbstractTestView newInstance()
    { return new ComparisonPanel$View(this); }
  }
