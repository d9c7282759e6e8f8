/*
 * A dock panel's title bar, laid out with GridBagLayout, that holds the view icon, the title, a
 * hidden "Views..." label, a hidden minimize button, and the help and close buttons. The
 * constructor creates the controls and registers for "TestChanged" events from the dock panel's
 * current view. setLayout rebuilds the children as a row or a column and adjusts this bar's own
 * constraints in its parent. Clicks reach the legacy AWT action hook, which toggles minimizing,
 * opens the view popup, closes the view or opens help. Picking a popup item goes to
 * actionPerformed, which replaces the dock panel's child with a new view on the same test.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.RibbonImageButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Title bar of a dock panel with the view icon, the title and the help and close buttons.
 * Also supports a vertical layout.
 */
class JDockPanel$Controlbar extends JPanel implements ActionListener,TestView$Listener
{
	/**
	 * Toggles the dock panel's minimized state through action; hidden from construction.
	 */
	private RibbonImageButton m_min;
	private RibbonImageButton m_close;
	private RibbonImageButton m_help;
	/**
	 * Opens the popup of supported views through action or newView; hidden from construction.
	 */
	private JLabel m_newView;
	
	/**
	 * Maps each view button to the RouteTest that describes the view it opens; read by
	 * getViewDescriptorFor and setSelectedView.
	 */
	private Hashtable m_htViewButtons = new Hashtable();
	/**
	 * Holds the view buttons and is added as a single cell in both layouts.
	 */
	private JPanel m_viewButtonsPanel = new JPanel(new GridBagLayout());

	/**
	 * Vertical or Horizontal mode.
	 */
	private boolean m_bHorz = true;
	
	/**
	 * Parent dock panel
	 */
	final JDockPanel m_dockPanel;
	
	/**
	 * Title
	 */
	private String m_title;
	
	/**
	 * Construct from the parent dock panel and a title.
	 * @param dockPanel
	 * @param sTitle
	 */
	public JDockPanel$Controlbar(JDockPanel dockPanel, String sTitle)
	{
		super(new GridBagLayout());
		m_dockPanel = dockPanel;

		// Title
		m_title = sTitle;
		
		setToolTipText(ResourceStrings.getString("dockpanel#4"));

		// The listener is registered only if the dock panel already holds a view when the bar is
		// built.
		AbstractTestView v = dockPanel.getTestView();
		if (v != null)
			v.addListener(this);
			
		m_newView = new JLabel("Views...");
		m_newView.addMouseListener(new ControlbarLabelButtonListener(this));
		m_newView.setToolTipText(ResourceStrings.getString("dockpanel#1"));

		m_min = new RibbonImageButton(Boot.loadImage("minimizePaneButtonMO.gif"),Boot.loadImage("minimizePaneButton.gif"),Boot.loadImage("minimizePaneButtonMP.gif"));
		m_min.setToolTipText(ResourceStrings.getString("dockpanel#2"));

		setOpaque(false);
		
		m_min.setVisible(false);
		m_newView.setVisible(false);
		
		m_close = new RibbonImageButton(Boot.loadImage("closeMO.gif"),Boot.loadImage("close.gif"),Boot.loadImage("closeMP.gif"));
		m_close.setToolTipText(ResourceStrings.getString("dockpanel#3"));

		m_help = new RibbonImageButton(Boot.loadImage("infoMO.png"),Boot.loadImage("info.png"),Boot.loadImage("infoMP.png"));
		m_help.setToolTipText(ResourceStrings.getString("dockpanel#5"));

		m_viewButtonsPanel.setOpaque(false);
		
		// Must run after every control exists, because the layout re-adds all of them.
		setLayout(true);
	}
	
	public void viewAction(String sAction, AbstractTestView viewSender)
	{
		// Only "TestChanged" is handled; every other action is ignored.
		if ("TestChanged".equals(sAction))	
		{
			updateViewButtons();
		}
	}

	
	private void updateViewButtons()
	{
		// No view buttons are added at present.
	}
	
	/**
	 * Returns null for any object that is not a key, which lets action tell view buttons apart
	 * from the other targets.
	 */
	private RouteTest getViewDescriptorFor(Object button)
	{
		return (RouteTest)m_htViewButtons.get(button);
	}
	
	/**
	 * Set the controlbar title.
	 */
	public void setTitle(String sTitle)
	{
		m_title = sTitle;
		// The title only reaches the screen through a new JLabel built in setLayout, so the layout
		// is rebuilt with the current orientation.
		setLayout(m_bHorz);
	}
	
	/**
	 * Sets which of the view buttons to select
	 */
	public void setSelectedView(RouteTest v)
	{
		// Each key is cast to MiniButton, and a button is selected only when its RouteTest is the
		// same instance as v.
		Enumeration e = (m_htViewButtons == null) ? null : m_htViewButtons.keys();
		while (e.hasMoreElements())
		{
			MiniButton obj = (MiniButton)e.nextElement();
			obj.setSelected((RouteTest)m_htViewButtons.get(obj) == v);
		}
	}
	
	/**
	 * Hide the close button.
	 */
	public void hideClose()
	{
		m_close.setVisible(false);
	}
	
	/**
	 * Horizontal or vertical.
	 */
	public void setLayout(boolean bHorz)
	{
		m_bHorz = bHorz;

		if (m_bHorz)
		{
			// The children are cleared and added again in order, and the same control instances
			// are reused, so repeated calls do not duplicate buttons.
			removeAll();

			int iElement = 0;

			AbstractTestView v = m_dockPanel.getTestView();

			if (v!=null)
			{
				// The icon comes from the view owner's image file and takes the first column,
				// which shifts the title one column to the right.
				ImageIcon icon = new ImageIcon(Boot.loadImage(v.getOwner().getImageFile()));
				JLabel comp = new JLabel(icon);
				UiUtil.addComponent(this,comp,iElement++,0,"l4");
			}

			JLabel label = new JLabel(m_title);
			
			label.setFont(new Font("Dialog",Font.BOLD,11));
			label.setForeground(new Color(62,56,135));
			UiUtil.addComponent(this,label,iElement++,0,"x1a4l2");
			
			updateViewButtons();
			UiUtil.addComponent(this,m_viewButtonsPanel,iElement++,0,"r3t1b2");
			
			UiUtil.addComponent(this,m_newView,iElement++,0,"r3t1b2");
			UiUtil.addComponent(this,m_min,iElement++,0,"r3t1b2");
			UiUtil.addComponent(this,m_help,iElement++,0,"t1b2l10");
			UiUtil.addComponent(this,m_close,iElement++,0,"r5t1b2l2");
			
			// The parent's layout is cast to GridBagLayout, so a parent with any other layout
			// throws here. The horizontal bar stretches only in width (weighty 0), and a 1-pixel
			// gap is left below it.
			if (getParent() != null)
			{
				GridBagConstraints gbc = ((GridBagLayout)getParent().getLayout()).getConstraints(this);
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.insets.bottom = 1;
				((GridBagLayout)getParent().getLayout()).setConstraints(this,gbc);
			}
			validate();

		}
		else
		{
			// The vertical layout leaves out the icon, the title and the help button.
			removeAll();

			int iElement = 0;

			updateViewButtons();
			UiUtil.addComponent(this,m_viewButtonsPanel,0,iElement++,"y1a4r3");
			UiUtil.addComponent(this,m_newView,0,iElement++,"r3");
			UiUtil.addComponent(this,m_min,0,iElement++,"r3");
			UiUtil.addComponent(this,m_close,0,iElement++,"r3");
			
			if (getParent() != null)
			{
				GridBagConstraints gbc = ((GridBagLayout)getParent().getLayout()).getConstraints(this);
				// In vertical mode the bar takes extra space in both directions.
				gbc.fill = GridBagConstraints.BOTH;
				gbc.weightx = 1;
				gbc.weighty = 1;
				gbc.insets.bottom = 1;
				((GridBagLayout)getParent().getLayout()).setConstraints(this,gbc);
			}

			validate();
		}
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// Only popup items arrive here, and each item's action command is the view name it was
		// labelled with, used to look up its descriptor.
		if (e.getSource() instanceof JMenuItem)
		{
			RouteTest tvd = TestViews.getTestViewDescriptorByName(e.getActionCommand());
			if (tvd == null)
				return;
				
			// No view is created unless the bar sits inside a TestsPanel.
			if (getTestsPanelParent() == null)
				return;
				
			AbstractTestView v = tvd.newInstance();			
			// The new view takes the current view's test, so switching views keeps the same data.
			if (m_dockPanel.getTestView() != null)
				v.setTest(m_dockPanel.getTestView().getTest());
			
			m_dockPanel.setChild(v);			
		}
	}
	
	private TestsPanel getTestsPanelParent()
	{
		// Walks up the parent chain and returns the nearest TestsPanel ancestor, or null once the
		// top is reached.
		Component panel = this;
		do
		{
			// Look in parents till you find something that's a test panel...
			if ((panel = panel.getParent()) == null)
				return null;
			
			if (panel instanceof TestsPanel)
				return (TestsPanel)panel;
		}
		while (true);
	}
	
	public boolean action(Event e, Object arg)
	{
		// Targets are checked in this order: minimize, views label, view buttons, close, help.
		// super.action is always called afterwards and its result returned.
		if (e.target == m_min)
			m_dockPanel.setMinimized(!m_dockPanel.isMinimized());
		else if (e.target == m_newView)
		{
			AbstractTestView v = m_dockPanel.getTestView();
			JPopupMenu popup = new JPopupMenu();
			JMenuItem theItem = null;
			
			// Calls getTest on v, so a view must be present. Each item uses this bar as its
			// listener, so a choice lands in actionPerformed.
			RouteTest[] views = TestViews.getSupportedViewsFor(v.getTest().getClass());
			for (int i = 0; i < views.length; i++)
			{
				theItem = new JMenuItem(views[i].getName()+"");
				theItem.addActionListener(this);
				popup.add(theItem);
			}
			
			// Shows the popup right below the label's bottom-left corner.
			popup.show(m_newView,0,m_newView.getSize().height);
		}
		else if (getViewDescriptorFor(e.target) != null)
		{
			// We selected a new view...
			AbstractTestView v = getViewDescriptorFor(e.target).newInstance();

			if (m_dockPanel.getTestView() != null)
				v.setTest(m_dockPanel.getTestView().getTest());
			m_dockPanel.setChild(v);			
		}
		else if (e.target == m_close)
		{
			// Nothing happens if no tests panel holds the view.
			TestsPanel tp = Boot.mainPanel().findPanelForView(m_dockPanel.m_tv);
			if (tp != null)
				tp.removeView(m_dockPanel.m_tv);
		}
		else if (e.target == m_help)
		{
			// The help URL key is chosen by the view's concrete class, and the first match wins. A
			// class not listed opens nothing.
			if (m_dockPanel.m_tv instanceof TraceRouteTableOld$View)
				Boot.openUrl2(ResourceStrings.getString("urlTableView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteGraphPanel$View)
				Boot.openUrl2(ResourceStrings.getString("urlRouteGraphView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteMapPanel.View)
				Boot.openUrl2(ResourceStrings.getString("urlMapView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteAnalysisPane$View)
				Boot.openUrl2(ResourceStrings.getString("urlAnalysisView"));
			else if (m_dockPanel.m_tv instanceof NetworkNodePanel$View)
				Boot.openUrl2(ResourceStrings.getString("urlNetNodeView"));
			else if (m_dockPanel.m_tv instanceof LivePingPlotView.View)
				Boot.openUrl2(ResourceStrings.getString("urlPlotView"));
			else if (m_dockPanel.m_tv instanceof PortProbeView.View)
				Boot.openUrl2(ResourceStrings.getString("urlPortView"));
			else if (m_dockPanel.m_tv instanceof NetScanView.View)
				Boot.openUrl2(ResourceStrings.getString("urlNetScanView"));
			else if (m_dockPanel.m_tv instanceof ComparisonPanel$View)
				Boot.openUrl2(ResourceStrings.getString("urlComparisonView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteHistoryTable$View)
				Boot.openUrl2(ResourceStrings.getString("urlTraceRouteHistoryTableView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteHistorySummaryView$View)
				Boot.openUrl2(ResourceStrings.getString("urlTraceRouteHistorySummaryView"));
			else if (m_dockPanel.m_tv instanceof TraceRoutePlotView$View)
				Boot.openUrl2(ResourceStrings.getString("urlTraceRoutePingPlotView"));
			else if (m_dockPanel.m_tv instanceof TraceRouteHistoryView.View)
				Boot.openUrl2(ResourceStrings.getString("urlTraceRouteHistoryView"));
			else if (m_dockPanel.m_tv instanceof PingHistoryPlotView.View)
				Boot.openUrl2(ResourceStrings.getString("urlPingHistoryPlotView"));
			else if (m_dockPanel.m_tv instanceof PingHistorySummaryView.View)
				Boot.openUrl2(ResourceStrings.getString("urlPingHistorySummaryView"));
			else if (m_dockPanel.m_tv instanceof MultiRouteNetworkNodePanel$View)
				Boot.openUrl2(ResourceStrings.getString("urlNetVuHelp"));
		}
		
		return super.action(e,arg);
	}
	
	/**
	 * Builds the same popup as the views-label branch of action. It requires the dock panel to
	 * hold a view.
	 */
	final void newView()
	{
		AbstractTestView v = m_dockPanel.getTestView();
		JPopupMenu popup = new JPopupMenu();
		JMenuItem theItem = null;
		
		RouteTest[] views = TestViews.getSupportedViewsFor(v.getTest().getClass());
		for (int i = 0; i < views.length; i++)
		{
			theItem = new JMenuItem(views[i].getName()+"");
			theItem.addActionListener(this);
			popup.add(theItem);
		}
		
		popup.show(m_newView,0,m_newView.getSize().height);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// We want the graphics antialiased.  We're drawing vectors here.
		GraphicsX.setAntiAliasing(g, true);
		
		// The gradient's middle stops sit at three quarters of the height,
		// or 25 pixels above the bottom when the lower part would be taller.
		int iStopNum = 3;
		int iStopDenom = 4;
		
		int[] iStops = new int[4];
		
		iStops[0] = 0;
		// For a height of 24, the stops are 0, 18, 19, 24. The lower quarter is 6, which is not
		// above 25, so iStops is used.
		iStops[1] = getSize().height*iStopNum/iStopDenom;
		iStops[2] = getSize().height*iStopNum/iStopDenom + 1;
		iStops[3] = getSize().height;
		
		// For a height of 120, the lower quarter is 30, which is above 25, so the stops become 0,
		// 95, 94, 120.
		int[] iGradStops = (getSize().height*(iStopDenom-iStopNum)/iStopDenom > 25) ? new int[] {0,getSize().height - 25,getSize().height - 26,getSize().height} : iStops;
		
		int iCorner = 5;
		
		// Two circles of diameter 10 round the top corners; the top edge fills between them and
		// the body covers everything from y=5 down.
		Shape cornerLeft = new Ellipse2D.Double(-1,0,iCorner*2,iCorner*2);
		Shape cornerRight = new Ellipse2D.Double(getSize().width - iCorner*2,0,iCorner*2,iCorner*2);
		
		Shape topEdge = new Rectangle(iCorner,0,getSize().width - iCorner*2,iCorner);
		Shape body = new Rectangle(0,iCorner,getSize().width,getSize().height - iCorner);
		
		Area clipArea = new Area(cornerLeft);
		clipArea.add(new Area(cornerRight));
		clipArea.add(new Area(topEdge));
		clipArea.add(new Area(body));
		
		// Set the clip to our shape...
		g.setClip(clipArea);
		
		Color clr1 = new Color(0xa8c5eb);
		Color clr2 = new Color(0x94baeb);
		Color clr3 = new Color(0xacc7eb);
		Color clr4 = new Color(0xcddaeb);
		
		Color[] clr = {clr1,clr2,clr3,clr4};
		
		GraphicsX.setAntiAliasing(g,true);
		
		// The four colors are spread over the full height, and the clip cuts the result to the
		// rounded shape.
		GraphicsX.gradHorz(g, getSize().height, getSize().width, iGradStops, clr, true);
			
		g.setColor(new Color(0x6593cf));
		// Draws the bottom border on the last pixel row.
		g.drawLine(0,getSize().height - 1,getSize().width,getSize().height - 1);
		
		// Unset the clip...
		g.setClip(null);
	}
	}
