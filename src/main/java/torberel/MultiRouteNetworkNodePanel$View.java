package torberel;

import javax.swing.JPanel;

public class MultiRouteNetworkNodePanel$View extends AbstractTestView
{
   private TestRunner m_test;
   private MultiRouteNetworkNodePanel m_panel = new MultiRouteNetworkNodePanel ();

   public MultiRouteNetworkNodePanel$View (RouteTest d)
   {
      super (d);
   }

   public void _setTest (TestRunner test)
   {
      m_test = test;
   }

   public TestRunner getTest ()
   {
      return m_test;
   }

   // the panel follows the routes itself (MultiRouteNetworkNodePanel.addRoute)
   public void testAction (String sAction, TestRunner test)
   {
   }

   public JPanel getPanel ()
   {
      return m_panel;
   }
}
