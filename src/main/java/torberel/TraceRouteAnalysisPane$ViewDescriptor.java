/*
 * Describes the trace-route analysis view to the test-view framework. It supports only TraceRoute
 * tests, is always enabled, takes its name from resource strings and an icon from an image file,
 * and makes a new TraceRouteAnalysisPane$View that keeps this descriptor.
 */
package torberel;

public class TraceRouteAnalysisPane$ViewDescriptor extends RouteTest {

   @Override
   public Class[] getSupportedTests() {
      return new Class[] {TraceRoute.class};   
   }
   
   @Override
   public Class getTestView() {
      return TraceRouteAnalysisPane$View.class;
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public String getName() {
      return ResourceStrings.getString("TraceRouteAnalysisPane#53");
   }

   @Override
   public String getImageFile() {
      return "viewanalysis.png";
   }

   @Override
   public AbstractTestView newInstance() {
        // Passes this descriptor to the view's constructor, which hands it on to AbstractTestView.
        return new TraceRouteAnalysisPane$View(this);
   }
  
   
}
