/*
 * Shows a summary of a stored ping-history search as a titled panel: a header bar with a localized
 * title sits above a white content area holding a scrolling list of one-line labels. The list
 * stays empty until init receives a PingHistoryTest. Then it adds rows for the record type, the
 * search interval, the advanced criteria and the number of data points, followed by a filler. View
 * connects the panel to the test-view framework and calls init from _setTest, and ViewDescriptor
 * names PingHistoryTest as its only supported test.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class PingHistorySummaryView extends JPanel {

	private QueryInfoPane querypane;
	
	public PingHistorySummaryView(){
		super();
		setLayout( new GridBagLayout() );
		InfoPane pane = new InfoPane(
			ResourceStrings.getString("PingHistorySummaryView#1") );
		pane.setContent( querypane = new QueryInfoPane() );
		GraphicsX.gbAdd( this, pane, 0, 0, "x1y1f3" );
	}
	
	public void init( PingHistoryTest test ){
		querypane.init( test );
	}

	class ContentInfoPane extends JPanel {

		Color cLine = new Color( 200,200,220 );
		
		public ContentInfoPane(){
			super();
			setBackground( Color.white );
			setLayout(new GridBagLayout());
		}
		
		/**
		 * Paints two gradient bands from cLine to white, one over the top 10 pixels and one over
		 * the lower half. The origin is shifted down by h/2 so the second band's coordinates start
		 * at the midpoint, then shifted back so the frame is drawn in component coordinates.
		 */
		public void paintComponent( Graphics g ){
			super.paintComponent(g);
			int w = getSize().width;
			int h = getSize().height;
			
			GraphicsX.setAntiAliasing( g, true );
			
			// box frame
			Color[] color = new Color[]{
				cLine,
				Color.white
			};
			GraphicsX.gradHorz( g, 10, w, new int[]{0,10},
				color, false );
			g.translate( 0, h/2 );
			GraphicsX.gradHorz( g, h/2, w, new int[]{0,h/2},
				color, true );
			g.translate( 0, -h/2 );
			
			
			g.setColor( cLine );
			// The rectangle spans y=-1 to y=h-1, so its top edge falls outside the panel and only
			// the sides and bottom line show.
			g.drawRect( 0,-1, w-1,h );
		}
	}

	class HeaderInfoPane extends JPanel {

		Font font = new Font( "Dialog", Font.BOLD, 11 );
		
		public HeaderInfoPane( String title ){
			super();
			setLayout(new GridBagLayout());
			JLabel l = new JLabel( title );
			l.setFont( font );
			l.setForeground( Color.white );
			l.setOpaque( false );
			GraphicsX.gbAdd( this, l, 0, 0, "x1a4l2b1r1" );
		}
		
		public void paintComponent( Graphics g ){
			super.paintComponent(g);
			int w = getSize().width;
			int h = getSize().height;
			
			Color[] color = new Color[]{
				new Color(190, 190, 200),
				new Color(170, 170, 190),
				new Color(200, 200, 220)
			};
			GraphicsX.setAntiAliasing( g, true );
			// Three color stops at 0, a quarter of the height and the full height; for h=20 the
			// middle stop is 20*25/100=5, computed in long arithmetic before the cast back to int.
			GraphicsX.gradHorz( g, h, w, 
				new int[]{
					0,
					(int)(h * 25L / 100), // 25 %
					h
				}, color, false );
		}
	}

	class InfoPane extends JPanel {

		ContentInfoPane content;
		
		public InfoPane( String title ){
			super();
			setLayout(new GridBagLayout());
			
			// header
			GraphicsX.gbAdd( this, new HeaderInfoPane( title ), 0, 0, "x1f1" );
			
			// content
			GraphicsX.gbAdd( this, content = new ContentInfoPane(), 0, 1, "x1y1f3" );
		}
		
		public void setContent( JPanel summarypane ){
			GraphicsX.gbAdd( content, summarypane, 0, 1, "x1y1f3l2t2b2r2" );
		}
	}

	class QueryInfoPane extends JPanel {

		Font fval = new Font( "Dialog", Font.PLAIN, 13 );
		JPanel content = new JPanel();
		JScrollPane scroll;
		
		int indx = 0;
		
		public QueryInfoPane(){
			super();
			setLayout(new GridBagLayout());
			setOpaque( false );
			
			// create content pane, scroll pane
			content.setLayout(new GridBagLayout());
			content.setOpaque( false );
			scroll = new JScrollPane( content,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
			scroll.setOpaque( false );
			scroll.setBorder( null );
			scroll.getViewport().setOpaque( false );
			GraphicsX.gbAdd( this, scroll, 0, 0, "x1y1f3" );
		}
		
		/**
		 * Rows are added in this fixed order; appendTypeInfo and appendCriteriaInfo may add
		 * nothing, which moves later rows up and changes which rows get the striped background.
		 */
		final void init( PingHistoryTest test ){
			HistorySearchQuery query = test.getQuery();
			
			// record type
			appendTypeInfo( query );
			
			// search interval
			appendTimeInfo( query );
			
			// search criteria
			appendCriteriaInfo( query );

			// search results
			appendSearchInfo( test );
			
			// padding
			JPanel pad = new JPanel();
			pad.setOpaque( false );
			// The filler goes in the row after the last label and is not passed through add, so it
			// never receives a stripe.
			GraphicsX.gbAdd( content, pad, 0, indx, "y1" );
			
			// scroll to the top
			scroll.getVerticalScrollBar().setValue( 0 );
		}

		private void appendSearchInfo( PingHistoryTest test ){
			JLabel search = new JLabel( 
				ResourceStrings.getStringWithArg(
				"PingHistorySummaryView#2a",
				"" + test.getDataSet().getDataLength() ) );
			search.setOpaque( false );
			search.setFont( fval );
			add( search );
		}
		
		private void appendCriteriaInfo( HistorySearchQuery query ){
			// A null criteria string means there are no advanced criteria, so no row is added;
			// otherwise the string is built a second time for the label.
			if( query.createAdvancedString() == null )
				return;
		
			JLabel criteria = new JLabel( 
				ResourceStrings.getStringWithArg(
				"PingHistorySummaryView#2",
				query.createAdvancedString()) );
			criteria.setOpaque( false );
			criteria.setFont( fval );
			add( criteria );
		}
		
		/**
		 * Only type values 0 and 1 produce a row, each with its own resource string; any other
		 * value adds nothing.
		 */
		private void appendTypeInfo( HistorySearchQuery query ){
			// record type
			if( query.type == 0 ){
				JLabel type = new JLabel( 
					ResourceStrings.getString(
					"PingHistorySummaryView#3") );
				type.setOpaque( false );
				type.setFont( fval );
				add( type );
			} else
			if( 1 == query.type ){	
				JLabel type = new JLabel( 
					ResourceStrings.getString(
					"PingHistorySummaryView#4") );
				type.setOpaque( false );
				type.setFont( fval );
				add( type );
			}
		}
		
		private void appendTimeInfo( HistorySearchQuery query ){
			// Both interval ends are millisecond timestamps, each rendered in the default locale
			// and passed as the two format arguments.
			String msg = ResourceStrings.getFormatted(
				"PingHistorySummaryView#5", 
				new String[]{
					new Date( query.linterval[ 0 ] ).toLocaleString(),
					new Date( query.linterval[ 1 ] ).toLocaleString(),
				});
			
			JLabel interval = new JLabel( msg );
			interval.setOpaque( false );
			interval.setFont( fval );
			add( interval );	
		}
		
		private void add( JComponent cpn ){
			// indx is the next free grid row, and odd rows get a translucent gray panel in the
			// same cell before the label, which gives alternating stripes; with all four rows
			// present, the interval row (1) and the count row (3) are striped.
			if( indx % 2 == 1 )
				GraphicsX.gbAdd( content, createBackground(), 0, indx, "f3" );
			GraphicsX.gbAdd( content, cpn, 0, indx++, "x1f1a1" );
		}
		
		private JPanel createBackground(){
			JPanel bg = new JPanel();
			bg.setBackground( new Color( 100, 100, 100, 50 ) );
			return bg;
		}
	}

	public static class View extends AbstractTestView {

		private TestRunner test;

		private PingHistorySummaryView view = new PingHistorySummaryView();

		public View(RouteTest d) {
			super(d);
		}

		public void _setTest(TestRunner t) {
			test = t;
			// The cast throws ClassCastException for any runner that is not a PingHistoryTest, the
			// only class ViewDescriptor lists as supported.
			view.init((PingHistoryTest) t);
		}

		public void testAction(String i, TestRunner t) {
		}

		public TestRunner getTest() {
			return test;
		}

		public JPanel getPanel() {
			return view;
		}
	}

	public static class ViewDescriptor extends RouteTest {

		public Class[] getSupportedTests(){
			return new Class[] {
				PingHistoryTest.class
			};
		}
		
		public Class getTestView(){
			return View.class;
		}
		
		public boolean isEnabled(){
			return true;
		}
		
		public String getName(){
			return ResourceStrings.getString("PingHistorySummaryView#6");
		}
		
		public String getImageFile(){
			return "viewanalysis.png";
		}
		
		public AbstractTestView newInstance(){
			return new View( this );
		}
	}
}
