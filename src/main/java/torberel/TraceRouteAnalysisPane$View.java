/*
 * Adapts the analysis panel to the test-view framework. It keeps the test runner it is given and
 * passes it to the panel's init as a TraceRoute, and getPanel returns that same panel.
 */
package torberel;

import javax.swing.JPanel;

public class TraceRouteAnalysisPane$View extends AbstractTestView {
   private TestRunner m_test;
   /**
    * The panel is built when the view is constructed, but it holds no rows until _setTest calls
    * init.
    */
   private TraceRouteAnalysisPane m_tra = new TraceRouteAnalysisPane(this);

   public TraceRouteAnalysisPane$View(RouteTest descr) {
         super(descr);   
   }
   
   @Override
   public void _setTest(TestRunner t) {
      this.m_test = t;
      // The cast needs a TraceRoute; the matching descriptor lists only TraceRoute as a supported
      // test.
      m_tra.init((TraceRoute) t);
   }
   
   /**
    * Left empty; the panel's rows are driven by the actions handed to the TraceRoute, not by this
    * view.
    */
   public void testAction(String key, TestRunner t) {
   }

   @Override
   public TestRunner getTest() {
      return m_test;
   }

   @Override
   public JPanel getPanel() {
      return m_tra;
   }//getPanel
   
}
