package torberel;

/**
 * The NetVu "test": it runs nothing, its view shows the routes of all
 * open traces (MultiRouteNetworkNodePanel).
 */
public class MultiRouteNetworkNodePanel$TestNodePane extends TestRunner
{
   public boolean isStatic ()
   {
      return true;
   }

   public boolean useListItemNameOnly ()
   {
      return true;
   }

   public Object getListItem ()
   {
      return Boot.netVuName ();
   }

   public TestConfig getTestConfig ()
   {
      TestConfig config = new TestConfig ("");
      config.add (TestConfig.URL, Boot.netVuName ());
      return config;
   }

   public String getTestName ()
   {
      return Boot.netVuName ();
   }

   public int getPercentComplete ()
   {
      return 100;
   }

   public void setPercentComplete (int nPercent)
   {
   }

   protected void startTest ()
   {
   }

   protected void stopTest ()
   {
   }

   public String toString (boolean bHtml)
   {
      return null;
   }
}
