/*
 * Lets the user pick two stored traceroutes and passes them to a test panel for comparison. The
 * constructor places two loader controls side by side above a help/OK/cancel row, packs, positions
 * the dialog against the main frame and shows it. OK runs `doLoad`, which validates both
 * selections, looks the routes up in the database and either shows an error box or calls
 * `compareRoutes` and closes. Button presses reach the same steps through both `actionPerformed`
 * and the older `action` handler.
 */
package torberel;

import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Event;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class LoadComparisonDialog extends JDialog implements ActionListener {
   private LoadTracerouteControl m_load1 = new LoadTracerouteControl();
   private LoadTracerouteControl m_load2 = new LoadTracerouteControl();
   private JButton m_help = new JButton(ResourceStrings.getString("IDHELP"));
   private JButton m_ok = new JButton(ResourceStrings.getString("IDOK"));
   private JButton m_cancel = new JButton(ResourceStrings.getString("IDCANCEL"));
   private LicensedTestPanel m_ap;

   public LoadComparisonDialog(LicensedTestPanel ap) {   
	   super(Boot.mainFrame(), ResourceStrings.getString("LoadComparisonDialog#1"));
	   
	   m_ap = ap;
	   m_help.addActionListener(this);
	   m_ok.addActionListener(this);
	   m_cancel.addActionListener(this);
	   
	   setBackground(Boot.BACKGROUND_COLOUR);
	   
	   JPanel loaders = new JPanel();
	   loaders.setLayout(new GridBagLayout());

	   UiUtil.addComponent(loaders, m_load1, 1, 1, "x1y1f2t10b10l10r2");
	   UiUtil.addComponent(loaders, m_load2, 2, 1, "x1y1f2t10b10l2r10");
	   
	   getContentPane().setLayout(new GridBagLayout());
	   
	   UiUtil.addComponent(getContentPane(), new SectionPanel(ResourceStrings.getString("LoadComparisonDialog#2"), loaders), 0, 0, "x1y1f3");
	   UiUtil.addComponent(getContentPane(), getButtonsPanel(), 0, 1, "x1f1");
	   
	   pack();
	   
	   Boot.positionRelativeTo(this, Boot.mainFrame());
	   show();
   }

   private JPanel getButtonsPanel() {      
	   JPanel buttons = new JPanel();
	   buttons.setLayout(new GridBagLayout());

	   UiUtil.addComponent(buttons, m_help, 1, 1, "x1l5a4b10");
	   UiUtil.addComponent(buttons, m_ok, 2, 1, "r5b10");
	   UiUtil.addComponent(buttons, m_cancel, 3, 1, "r5b10");
	   
	   return buttons;
   }

   /**
    * A window-destroy event from the old AWT event model closes the dialog; every event is still
    * passed on to the superclass.
    */
   public boolean handleEvent(Event e) {
      if (e.id == Event.WINDOW_DESTROY) {
         close();
      }
      return super.handleEvent(e);
   }

	public void actionPerformed(ActionEvent event) {
		if(event.getSource() == m_ok) {
			doLoad();
		} else if(event.getSource() == m_cancel) {
			close();
		} else if(event.getSource() == m_help) {
			Boot.openUrl2(ResourceStrings.getString("urlCompareTraceRouteHelp"));
		}
	}
   
   // Event handler
   public boolean action(Event e, Object arg) {
      if(e.target == m_ok) {
         doLoad();
      } else if(e.target == m_cancel) {
         close();
      } else if(e.target == m_help) {
    	  Boot.openUrl2(ResourceStrings.getString("urlCompareTraceRouteHelp"));
      }
      return true;
   }
    
	/**
	 * An id below zero from either control stops with message #3. A route missing from the
	 * database stops with string #4 as both text and title. Without a target panel the routes are
	 * looked up but not used, and the dialog still closes.
	 */
	private void doLoad() {
		int trace1 = m_load1.getTraceroute();
		int trace2 = m_load2.getTraceroute();
		if (trace1 < 0 || trace2 < 0) {
		  JOptionPane.showMessageDialog(this, ResourceStrings.getString("LoadComparisonDialog#3"), ResourceStrings.getString("LoadComparisonDialog#4"), JOptionPane.ERROR_MESSAGE);
		  return;
		}
		Database dbase = Boot.getDB();
		TraceRoute route1 = dbase.getRoute(trace1), route2 = dbase.getRoute(trace2);
		if (route1 == null || route2 == null) {
		  JOptionPane.showMessageDialog(this, ResourceStrings.getString("LoadComparisonDialog#4"), ResourceStrings.getString("LoadComparisonDialog#4"), JOptionPane.ERROR_MESSAGE);
		  return;
		}
		if (m_ap != null){
			m_ap.compareRoutes(route1, route2);
		}
		close();
	}
   
	/**
	 * Hides the window, then disposes it to release its native resources.
	 */
	private void close() {
		hide();
		dispose();    
	}
}
