/*
 * Hooks a ComparisonPanel into the test view framework. Setting a test loads that test's first two
 * trace routes into the panel that getPanel returns.
 */
package torberel;

import javax.swing.JPanel;

public class ComparisonPanel$View extends AbstractTestView
  {
    private TestRunner test;
    private ComparisonPanel view = new ComparisonPanel();

    public ComparisonPanel$View(RouteTest viewDescriptor)
    { super(viewDescriptor); }

    /**
     * The test must be a ComparisonTest holding at least two trace routes, or the cast or array
     * access throws.
     */
    public void _setTest(TestRunner test)
    {
      this.test = test;
      TraceRoute trs[] = ((ComparisonTest)test).getTraceRoutes();
      view.load(trs[0],trs[1]);
    }

    /**
     * Comparison views take no test actions.
     */
    public void testAction(String action, TestRunner test)
    {
    }

    public TestRunner getTest()
    { return test; }

    public JPanel getPanel()
    { return view; }
  }
