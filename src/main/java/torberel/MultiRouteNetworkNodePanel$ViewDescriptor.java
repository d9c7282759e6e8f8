package torberel;

public class MultiRouteNetworkNodePanel$ViewDescriptor extends RouteTest
{
   public Class[] getSupportedTests ()
   {
      return new Class[] {MultiRouteNetworkNodePanel$TestNodePane.class};
   }

   public Class getTestView ()
   {
      return MultiRouteNetworkNodePanel$View.class;
   }

   public String getName ()
   {
      return "NetVu";
   }

   // the panel itself shows the upgrade message when NetVu is not available
   public boolean isEnabled ()
   {
      return true;
   }

   public String getImageFile ()
   {
      return "viewnetnode.png";
   }

   public AbstractTestView newInstance ()
   {
      return new MultiRouteNetworkNodePanel$View (this);
   }
}
