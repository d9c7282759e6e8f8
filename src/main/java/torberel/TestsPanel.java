/*
 * Hosts the docked panels that display tests. It keeps three Vectors: the registered tests, the
 * views docked for them, and view listeners. addTest creates one or more views, docks them through
 * addView in row layout order, starts the test's schedule unless it is static, and registers the
 * test with addedTest. The first registered test becomes primary, and a toolbar for it is built
 * later on the event thread. Each docked or removed view passes through addedView or removedView,
 * which resynch the toolbar and save the layout of the TraceRoute test with the most views as the
 * default. The snapshot methods render the panel to an image or the tests to text.
 */
package torberel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class TestsPanel extends JPanel implements HyperlinkListener
{
	/**
	 * POS_TOP docks above the first panel in row order; any value at or below zero other than
	 * POS_TOP, including POS_BOTTOM, docks after the last panel.
	 */
	public static final int POS_TOP = -1;
	public static final int POS_BOTTOM = -2;

	/**
	 * Views registered by addedView, in the order they were added; viewToString re-sorts them by
	 * on-screen position.
	 */
	private Vector m_views = new Vector();
	/**
	 * Tests registered through addedTest; saveLayout and the snapshot methods iterate this list.
	 */
	private Vector m_tests = new Vector();
	private Vector m_viewListeners = new Vector();
	/**
	 * Assigned inside an invokeLater runnable in initPrimaryTest, so it stays null until that
	 * runnable runs; every use here checks for null first.
	 */
	TestToolbar m_toolbar;

	private JDockablePanel m_jdp;
	/**
	 * Set only by initPrimaryTest, on the first addedTest, and never reset in this class.
	 */
	private TestRunner m_primaryTest = null;// no selected route initially

	public TestsPanel( )
	{
		setLayout( new GridBagLayout() );

		m_jdp = new JDockablePanel( 0, 1 );

		UiUtil.addComponent(	this, m_jdp, 0, 1,
								"x1y1f3r2t2l2" );
	}

	public TestRunner getPrimaryTest( )
	{
		return m_primaryTest;
	}

	public JDockablePanel getDockPanel( )
	{
		return m_jdp;
	}

	/**
	 * Compares test and descriptor by identity and removes only the first matching view, then
	 * returns; any further matches stay docked.
	 */
	public void removeView( TestRunner test, RouteTest view )
	{
		for( Enumeration e = m_views.elements(); e.hasMoreElements(); )
		{
			AbstractTestView atv = (AbstractTestView) e.nextElement();
			if( atv.getTest() == test && atv.getOwner() == view )
			{
				removeView( atv );
				return;
			}
		}
	}

	/**
	 * Same identity match as removeView; the toolbar closures use it to decide whether a view
	 * button shows as selected.
	 */
	public boolean containsView( TestRunner test, RouteTest view )
	{
		for( Enumeration e = m_views.elements(); e.hasMoreElements(); )
		{
			AbstractTestView atv = (AbstractTestView) e.nextElement();
			if( atv.getTest() == test && atv.getOwner() == view )
				return true;
		}
		return false;
	}

	public boolean containsView( AbstractTestView atv )
	{
		return m_views.contains( atv );
	}
	
	public boolean containsTest( TestRunner tr )
	{
		return m_tests.contains( tr );
	}

	public JDockPanel addView( AbstractTestView atv, int position )
	{
		return addView( atv, position, -1 );
	}

	/**
	 * Wraps the view in a JDockPanel titled with its descriptor's name; size goes straight to
	 * dock, and the shorter overload passes -1.
	 */
	public JDockPanel addView( AbstractTestView atv, int position, int size )
	{
		JDockPanel pan = new JDockPanel( atv, atv.getOwner().getName() );

		// With nothing docked there is no panel to anchor on, so the new one docks against null
		// and position is ignored.
		if( getDockPanel().getComponents().length == 0 )
		{
			getDockPanel().dock(	pan, null,
									0,
									size );

			validate();

			addedView( atv );
			return pan;
		}

		// The row layout manager orders the existing panels, so comps[0] is the first in layout
		// order and the last index is the final one.
		Component comps[] = ((RowLayoutManager)getDockPanel().getLayout()).order( getDockPanel().getComponents() );

		if( position == POS_TOP )
		{
			getDockPanel().dock(	pan, comps[ 0 ],
									0,
									size );
		}
		else if( position <= 0 )
		{
			getDockPanel().dock(	pan, comps[ comps.length - 1 ],
									1,
									size );
		}

		validate();

		// Registering the view also resynchs the toolbar and saves the layout.
		addedView( atv );

		return pan;
	}

	/**
	 * Docks a plain component the same way but never calls addedView, so it is not in m_views and
	 * has no effect on the toolbar or the saved layout.
	 */
	public void addView( Component comp, String text, int position )
	{
		JDockPanel pan = new JDockPanel( comp, text );

		if( getDockPanel().getComponents().length == 0 )
		{
			getDockPanel().dock(	pan, null,
									0 );

			return;
		}

		Component comps[] = ((RowLayoutManager)getDockPanel().getLayout()).order( getDockPanel().getComponents() );

		if( position == POS_TOP )
		{
			getDockPanel().dock(	pan, comps[ 0 ],
									0 );
		}
		else if( position <= 0 )
		{
			getDockPanel().dock(	pan, comps[ comps.length - 1 ],
									1 );
		}

		validate();
	}

	/**
	 * Matching views are collected first and removed afterwards, because removeView ends in
	 * m_views.remove, and removing while enumerating m_views would shift elements and skip some.
	 */
	public void removeTest( TestRunner route )
	{
		Vector removeList = new Vector();

		for( Enumeration e = m_views.elements(); e.hasMoreElements(); )
		{
			AbstractTestView view = (AbstractTestView) e.nextElement();
			if( view.getTest() == route )
				removeList.add( view );
		}

		for( Enumeration e = removeList.elements(); e.hasMoreElements(); )
		{
			removeView(	(AbstractTestView) e.nextElement() );
		}

		// The test leaves m_tests only after its views are gone, so each saveLayout triggered by
		// those removals still counts it.
		m_tests.remove( route );
	}

	public void showDragHelpBubble( )
	{
		if( !Settings.getShowPanelDragHelpMessage() )
		{
			return;
		}

		// A hint about dragging panels only makes sense with at least two views.
		if( m_views.size() <= 1 )
		{
			return;
		}

		Enumeration e = m_views.elements();

		// A view replaces the best so far only when its y is at most and its x is strictly below
		// the best's; for example, locations (0,0) then (50,0) keep the first.
		Point lowest = new Point( Integer.MAX_VALUE, Integer.MAX_VALUE );
		AbstractTestView lowestView = null;

		while( e.hasMoreElements() )
		{
			AbstractTestView atv = (AbstractTestView) e.nextElement();
			Point p = atv.getPanel().getLocation();

			if( p.y <= lowest.y )
			{
				if( p.x < lowest.x )
				{
					lowest = p;
					lowestView = atv;
				}
			}
		}

		if( lowestView != null )
		{
			StringBuffer b = new StringBuffer();

			b.append( "<div style=\"font-family: calibri, sans-serif;\">" );

			// The resource text carries the link ids h and ns, which hyperlinkUpdate handles.
			b.append(	ResourceStrings.getFormatted(
									"testsPanel#1",
									new String[] {
										"h",
										"ns"
									} ) );

			b.append( "</div>" );

			Boot.showGlassPaneLink( lowestView.getPanel(), b.toString(), 20, 0, 8000, this );
		}
	}

	/**
	 * Acts only on activated links. h opens the explanatory URL from resources; ns turns the
	 * setting off, so later showDragHelpBubble calls return at once.
	 */
	public void hyperlinkUpdate( HyperlinkEvent e )
	{
		javax.swing.event.HyperlinkEvent.EventType eType = e.getEventType();
		String id = e.getDescription();

		if( eType == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED &&
			id != null )
		{
			if( "h".equals( id ) )
			{
				Boot.openUrl2(
							ResourceStrings.getString( "urlExplainView" ) );
			}
			else if( "ns".equals( id ) )
			{
				Settings.setShowPanelDragHelpMessage( false );
			}
		}
	}

	public void removedView( AbstractTestView view )
	{
		removedView( view, true );
	}

	/**
	 * Passing false updates the list and the toolbar but skips saving the layout.
	 */
	public void removedView( AbstractTestView view, boolean performChecks )
	{
		m_views.remove( view );
		if( m_toolbar != null )
			m_toolbar.resynch();

		if( performChecks )
			saveLayout();
	}

	/**
	 * If no dockable ancestor is found, nothing changes and the view stays in m_views.
	 */
	public void removeView( AbstractTestView atv )
	{
		JDockablePanel p = getDockableParent( atv.getPanel() );
		if( p == null )
			return;

		// Removes the view panel's direct parent container from the dockable panel, not the view
		// panel itself.
		Container c = atv.getPanel().getParent();
		p.remove( c );
		c.invalidate();
		p.invalidate();
		// Revalidates from the main panel so the remaining docked panels lay out again.
		Boot.mainPanel().invalidate();
		Boot.mainPanel().validate();

		removedView( atv );
	}

	/**
	 * Picks, among TraceRoute tests, the one with the most views. Because the comparison is
	 * strict, ties keep the earliest test in m_tests, and a test with zero views never wins; for
	 * example, counts 2, 3, 3 pick the second.
	 */
	public void saveLayout( )
	{
		if( m_tests.size() == 0 )
			return;

		int mostCompos = 0;
		TestRunner largestTest = null;
		for( Enumeration te = m_tests.elements(); te.hasMoreElements(); )
		{
			TestRunner t = (TestRunner) te.nextElement();
			if( t instanceof TraceRoute )
			{
				int compos = 0;
				for( Enumeration e = m_views.elements(); e.hasMoreElements(); )
				{
					AbstractTestView view = (AbstractTestView) e.nextElement();
					if( view.getTest() == t )
						++compos;
				}

				if( compos > mostCompos )
				{
					mostCompos = compos;
					largestTest = t;
				}
			}
		}

		// If no TraceRoute test has a view, the stored default is left unchanged.
		if( largestTest == null )
			return;

		Settings.setDefaultTraceRouteViews( viewToString( largestTest ) );
	}

	/**
	 * Builds entries of the form name|width|height, for views sorted by converted y and then x,
	 * with ; starting a new row whenever y changes. For example, two views at y 0 and one at y 200
	 * give A|w|h,B|w|h,;C|w|h,.
	 */
	private String viewToString( TestRunner test )
	{
		StringBuffer b = new StringBuffer();
		Enumeration e = m_views.elements();

		Vector list = new Vector();
		while( e.hasMoreElements() )
		{
			AbstractTestView atv = (AbstractTestView) e.nextElement();
			if( atv.getTest() != test )
				continue;

			list.add( atv );
		}

		// sort the views top to bottom, then left to right
		boolean ok = false;
		// Bubble sort that repeats passes until one makes no swap; views with equal positions are
		// never swapped, so they keep their m_views order.
		while( !ok )
		{
			ok = true;

			for( int i = 0; i < list.size() - 1; i++ )
			{
				AbstractTestView curView = (AbstractTestView) list.elementAt( i );
				AbstractTestView nextView = (AbstractTestView) list.elementAt( i+1 );

				Point curP = curView.getPanel().getLocation();
				Point nextP = nextView.getPanel().getLocation();

				Point curPP = SwingUtilities.convertPoint( curView.getPanel(), curP, m_jdp );
				Point nextPP = SwingUtilities.convertPoint( nextView.getPanel(), nextP, m_jdp );

				if(		( curPP.y > nextPP.y ) ||
						( curPP.y == nextPP.y && curPP.x > nextPP.x ) )
				{
					ok = false;
					list.setElementAt( nextView, i );
					list.setElementAt( curView, i+1 );
				}
			}
		}

		e = list.elements();

		int lasty = Integer.MIN_VALUE;
		while( e.hasMoreElements() )
		{
			AbstractTestView atv = (AbstractTestView) e.nextElement();
			Point p = atv.getPanel().getLocation();
			int width = atv.getPanel().getSize().width;
			int height = atv.getPanel().getSize().height;

			Point pp = SwingUtilities.convertPoint( atv.getPanel(), p, m_jdp );

			// An empty buffer marks the first view, so the MIN_VALUE start of lasty is never
			// compared.
			if( b.length() == 0 )
			{
				lasty = pp.y;
				b.append( atv.getOwner().getName() + "|" + width + "|" + height + "," );
			}
			else
			{
				if( lasty == pp.y )
					b.append( atv.getOwner().getName() + "|" + width + "|" + height + "," );
				else
				{
					lasty = pp.y;
					b.append( ";" + atv.getOwner().getName() + "|" + width + "|" + height + "," );
				}
			}
		}

		return b.toString();
	}

	/**
	 * Starts from the component's parent, not the component itself, and returns the first
	 * JDockablePanel ancestor, or null once the hierarchy runs out.
	 */
	private JDockablePanel getDockableParent( Component comp )
	{
		do
		{
			comp = comp.getParent();
			if( comp == null )
				return null;
		}
		while( !( comp instanceof JDockablePanel ) );

		return (JDockablePanel) comp;
	}


	public void addTest( TestRunner test )
	{
		AbstractTestView view = null;

		// Picks one default view class per test type; the checks run in this order, so a test
		// matching an earlier instanceof gets that view.
		if( test instanceof TraceRoute )
			view = TestViews.getTestViewDescriptorFor( TraceRouteTableOld$View.class ).newInstance();
		else if( test instanceof PacketLossRun )
			view = TestViews.getTestViewDescriptorFor( RouteTestView.class ).newInstance();
		else if( test instanceof PingPlotTest )
			view = TestViews.getTestViewDescriptorFor( LivePingPlotView.View.class ).newInstance();
		else if( test instanceof PortProbeTest )
			view = TestViews.getTestViewDescriptorFor(
										PortProbeView.View.class ).newInstance();
		else if( test instanceof NetScanTest )
			view = TestViews.getTestViewDescriptorFor(
										NetScanView.View.class ).newInstance();
		else if( test instanceof ComparisonTest )
			view = TestViews.getTestViewDescriptorFor(
										ComparisonPanel$View.class ).newInstance();
		else if( test instanceof MultiRouteNetworkNodePanel$TestNodePane )
			view = TestViews.getTestViewDescriptorFor(
										MultiRouteNetworkNodePanel$View.class ).newInstance();
		else if( test instanceof TraceRouteHistoryTest )
			view = TestViews.getTestViewDescriptorFor(
										TraceRouteHistoryTable$View.class ).newInstance();
		else if( test instanceof PingHistoryTest )
			view = TestViews.getTestViewDescriptorFor(
										PingHistoryPlotView.View.class ).newInstance();

		// The view is docked before setTest here, whereas the Class[] overload sets the test
		// first.
		JDockPanel panel = addView( view, POS_BOTTOM );

		if( !test.isStatic() )
			test.getSchedule().start();

		view.setTest( test );

		// For the primary test, or the first test before addedTest records it, the close button is
		// hidden when the test supports fewer than two view kinds.
		if( m_primaryTest == null || m_primaryTest == test )
		{
			RouteTest views[] = TestViews.getSupportedViewsFor( test.getClass() );
			if( views == null || views.length < 2 )
				panel.hideClose();
		}

		addedTest( test );
	}

	/**
	 * Adds one view per class, each at the bottom, so they appear in array order; an empty array
	 * registers the test with no view.
	 */
	public void addTest( TestRunner test, Class views[ ] )
	{
		for( int i = 0; i < views.length; i++ )
		{
			AbstractTestView atv = TestViews.getTestViewDescriptorFor( views[i] ).newInstance();

			atv.setTest( test );
			addView( atv, POS_BOTTOM );
		}

		if( !test.isStatic() )
			test.getSchedule().start();

		addedTest( test );
	}

	/**
	 * A listener that is already registered is not added a second time.
	 */
	public void addViewListener( ActionListener l )
	{
		if( m_viewListeners.contains( l ) )
			return;

		m_viewListeners.add( l );
	}

	public void removeViewListener( ActionListener l )
	{
		m_viewListeners.remove( l );
	}

	public void addedView( AbstractTestView view )
	{
		addedView( view, true );
	}

	public void addedView( AbstractTestView view, boolean performChecks )
	{
		m_views.add( view );
		if( m_toolbar != null )
			m_toolbar.resynch();

		if( performChecks )
			saveLayout();
	}

	public void addedTest( TestRunner test )
	{
		// initPrimaryTest runs before the test joins m_tests, and the toolbar it schedules is
		// built later on the event queue.
		if( m_primaryTest == null )
		{
			initPrimaryTest( test );
		}

		m_tests.add( test );
		if( m_toolbar != null )
		{
			m_toolbar.resynch();
		}

		// Only non-static TraceRoute tests are registered with the network node panel.
		if( !test.isStatic() && test instanceof TraceRoute )
		{
			MultiRouteNetworkNodePanel.addRoute( (TraceRoute) test );
		}
	}

	private void initPrimaryTest( final TestRunner test )
	{
		m_primaryTest = test;

		// The toolbar is built through invokeLater; until it runs, m_toolbar is null and the
		// resynch calls elsewhere are skipped.
		SwingUtilities.invokeLater( 
			new Runnable()
			{
				public void run( )
				{
					m_toolbar = new TestToolbar( TestsPanel.this, test );
					UiUtil.addComponent( TestsPanel.this, m_toolbar, 0, 0, "x1f1r2t2l2" );
					m_toolbar.resynch();
					validate();
				}
			}
		);
	}

	public Vector getTests( )
	{
		// Returns the live Vector itself, not a copy.
		return m_tests;
	}

	public JPanel getListPanel( )
	{
		return null;
	}

	public void refreshGeoObjects( )
	{
		Enumeration e = m_tests.elements();
		while( e.hasMoreElements() )
		{
			TestRunner test = (TestRunner) e.nextElement();
			if( test instanceof TraceRoute )
			{
				( (TraceRoute) test).startMessagingThread();
			}
		}
	}

	public Image createSnapImage( )
	{
		// Paints the whole panel into an ARGB image of its current size; a width or height of zero
		// makes the BufferedImage constructor throw.
		BufferedImage b = new BufferedImage( getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB );
		Graphics g = b.getGraphics();
		paint( g );
		g.dispose();

		return b;
	}

	/**
	 * Builds an HTML report from each test's toString(true), followed by a br; null text or any
	 * exception skips that test silently.
	 */
	public String createHTMLString( )
	{
		StringBuffer b = new StringBuffer();
		b.append( "<html><head><title>" +
				  Boot.productName() +
				  "</title><style>" +
				  "BODY {" +
				  "font-family: calibri, sans-serif;" +
				  "}" +
				  "</style>" +
				  "</head><body>" );

		Enumeration e = m_tests.elements();
		while( e.hasMoreElements() )
		{
			TestRunner test = (TestRunner) e.nextElement();

			try
			{
				String text = test.toString( true );
				if( text != null )
				{
					b.append( text );
					b.append( "<br>" );
				}
			}
			catch( Exception e2 )
			{
			}
		}

		b.append( "</body></html>" );

		return b.toString();
	}

	/**
	 * Plain-text counterpart using toString(false) with CRLF line ends; a failing test prints its
	 * stack trace and is skipped.
	 */
	public String createSnapString( )
	{
		StringBuffer b = new StringBuffer();
		Enumeration e = m_tests.elements();
		while( e.hasMoreElements() )
		{
			TestRunner test = (TestRunner) e.nextElement();

			try
			{
				String text = test.toString( false );
				if( text != null )
				{
					b.append( text );
					b.append( "\r\n" );
				}
			}
			catch( Exception e2 )
			{
				e2.printStackTrace();
			}
		}

		return b.toString();
	}

}
