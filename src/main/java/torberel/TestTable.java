/*
 * Shows one table row per test runner and routes clicks on a row to that test's panel in the main
 * view. The `data` vector holds the runners, and each row is a single-cell panel built in `add`
 * from the runner and its config. Row clicks come back through `actionPerformed`, which maps the
 * row index to a runner with `rowToTest`. The constructor must call `init` before `initColumns`
 * and before setting the background painter, because `init` creates `table`.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;
import com.pelvetro.sun.awt.RowLayoutConstraints;
import com.pelvetro.sun.awt.table.ComponentTablePane;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

class TestTable extends JPanel implements ActionListener{

    ComponentTablePane table;

    /**
     * Holds the `TestRunner` objects. `add` inserts each one at index 0, so the newest runner is
     * always first, and `testToRow`/`rowToTest` treat positions here as table row indexes.
     */
    Vector data = new Vector();
    /**
     * A single column with an empty header, so each row has exactly one cell.
     */
    String[] cols = {
	    ""
    };
    final TestListView listView;
    
    public TestTable(TestListView listView){
	super();
	this.listView = listView;
	
	init();
	initColumns();
	table.setBackgroundPainter(listView.new BkPainter(this));
    }
    private void init() {
	setLayout(new GridBagLayout());
	table = new ComponentTablePane(listView.new TableSpacer(this));
	
	GraphicsX.gbAdd(this,table,0,0,"x1y1f3");
	
	// Cell clicks arrive in `actionPerformed` as `ActionEvent`s.
	table.addCellMouseListener(this);
    }
    private void initColumns(){
	Component cols[] = new Component[this.cols.length];
	RowLayoutConstraints name_rulc[] = new RowLayoutConstraints[this.cols.length];
	
	for(int i = 0; i< this.cols.length; i++){
	    JLabel tmp = new JLabel(this.cols[i]);
	    tmp.setOpaque(false);
	    cols[i] = tmp;
	    name_rulc[i] = new RowLayoutConstraints(0,1,false,false);
	}

	table.setColumns(cols,name_rulc);
    }
    public void actionPerformed(ActionEvent e){
	// The row index travels in the event id, and the originating `MouseEvent` is the event source.
	int row = e.getID();
	MouseEvent me = (MouseEvent)e.getSource();
	
	// The stop, tools and close buttons are `ViewSelectButton`s with their own listeners, so
	// clicks on them must not also switch panels.
	if (me.getComponent() instanceof ViewSelectButton)
	    return;
	/** clicks on the view buttons do not open the test's panel */
	if (me.getComponent() instanceof MiniButton)
	    return;

	// Clicks inside a combo box (for example the schedule editor's) are ignored as well.
	if (isComboBox(me.getComponent()))
	    return;
	
	TestRunner test = rowToTest(row);
	TestsPanel panel = Boot.mainPanel().findPanelForTest(test);
	// A test with no matching panel leaves the view unchanged.
	if (panel == null)
	    return;
	Boot.mainPanel().showPanel(panel);
    }
    /**
     * Walks up the parent chain of `comp` and returns true as soon as any ancestor is a
     * `JComboBox`. It returns false at the first null parent; `comp` itself is never tested.
     */
    private boolean isComboBox(final Component comp) {
	if(!(comp instanceof Container))
	    return false;
	
	Container parent = (Container)comp;
	do{
	    parent = parent.getParent();
	    if(parent == null)
		return false;
	    if(parent instanceof JComboBox)
		return true;

	}while(true);
    }
    private int testToRow(TestRunner r){
	// `-1` when the runner is not stored.
	int row = data.indexOf(r);
	return row;        
    }
    private TestRunner rowToTest(int row){
	// Returns null only when `row` is greater than the number of stored runners.
	if (data.size() < row)
	    return null;
	TestRunner t = (TestRunner)data.get(row);
	return t;
    }
    public void remove(TestRunner t){
	int row;
	// Does nothing for an unknown runner. The table row is removed at the runner's current index
	// before the runner leaves `data`.
	if ((row = testToRow(t)) == -1)
	    return;
	table.removeRow(row);
	data.remove(t);
    }

    public void add(TestRunner t){
	data.add(0,t);
	TestConfig cfg = t.getTestConfig();
	String name = t.getTestName();
	// The port falls back to 80 and the protocol to empty. With protocol "http" the label reads
	// "http port 80"; with a null config both strings are empty and no port label is made.
	String port = cfg==null?"":cfg.get(TestConfig.PORT,80)+"";
	String protocol = cfg==null?"":cfg.get(TestConfig.PROTOCOL, "")+""; 

	int minw = 10;
	JLabel name_label = new JLabel(name);
	JComponent percentage_label = createPercentageLabel(t);
	JComponent cntrls = createControls(t);

	JLabel portLabel = null;
	if(port.length() > 0 && protocol.length() > 0)
	    portLabel = new JLabel(protocol + " port " + port);

	JPanel name_panel = new JPanel(new GridBagLayout());
	name_panel.setOpaque(false);
	// `y` is the next free grid row. The name and percentage labels share one row, so with a
	// non-static test: target at 0, name at 1, port at 2, controls at 3.
	int y = 0;
	GraphicsX.gbAdd(name_panel,createTo(t),0,y++,"l"+minw+"w2x1a4");
	// Only static trace routes get a start-time row.
	if(t.isStatic() && t instanceof TraceRoute)
	    GraphicsX.gbAdd(name_panel,createDate(t),0,y++,"w2x1a4l"+minw);
	GraphicsX.gbAdd(name_panel,name_label,0,y,"x1a4l"+minw);
	GraphicsX.gbAdd(name_panel,percentage_label,1,y++,"r2");
	if(portLabel!= null)
	    GraphicsX.gbAdd(name_panel,portLabel,0,y++,"w2l"+minw);
	GraphicsX.gbAdd(name_panel,cntrls,0,y++,"h2x1a6w2");
	    
	table.addRow(new JComponent[]{name_panel});
    }
    
    /** Returns a panel showing the start time of a trace route test */
    public JComponent createDate(final TestRunner t){
	JPanel datePanel = new JPanel(new GridBagLayout());
	datePanel.setOpaque(false);
	
	// Any other runner yields an empty panel.
	if(t instanceof TraceRoute){
	    final long start = ((TraceRoute)t).getStartTime();
	    final JLabel dateLbl = new JLabel(new Date(start).toLocaleString());
	    dateLbl.setOpaque(false);
	    dateLbl.setFont(new Font("Dialog",Font.BOLD,12));
	    
	    GraphicsX.gbAdd(datePanel,dateLbl,0,0,"x1y1f3");
	}
	
	return datePanel;
    }
    
    public JComponent createTo(final TestRunner t){
	// Shows the list item's text instead of the configured URL.
	if (t.useListItemNameOnly()){
	    JLabel lbl = listView.makeTooltipJLabel(t.getListItem().toString()+"");
	    lbl.setFont(new Font("Dialog",Font.BOLD,14));
	    lbl.setOpaque(false);
	    return lbl;
	}
	final String host = t.getTestConfig().get(TestConfig.URL,(String)null);
	final JLabel lbl = listView.makeTooltipJLabel(host+"");
	lbl.setFont(new Font("Dialog",Font.BOLD,14));
	lbl.setOpaque(false);
	// An IP host triggers an asynchronous name lookup, and any other host an IP lookup; each
	// callback object receives this table, the label and the host.
	if(IP.isIP(host))
	    NameResolver.lookupNameAsync(host, new TestListViewTestTableClosure(this, lbl, host));
	else
	    NameToIP.getFirstIP(host, new TestListViewTestTableClosure2(this, lbl, host));
	return lbl;
    }
    
    public JComponent createControls(final TestRunner t){
	JPanel p = new JPanel(new GridBagLayout());
	p.setOpaque(false);
	
	// Test controls go in grid row 0; view buttons, if any, go in row 1.
	JComponent cntrls = createTestControls(t);
	GraphicsX.gbAdd(p,cntrls,0,0,"x1a6");
	
	cntrls = createTestViews(t);
	if(cntrls != null)
	    GraphicsX.gbAdd(p,cntrls,0,1,"x1a6");

	return p;
    }
    
    private JComponent createTestControls(final TestRunner t){
	JPanel p = new JPanel(new GridBagLayout());
	p.setOpaque(false);
	
	TestListView view = listView;
	// Only non-static tests get the schedule editor and the stop button. The stop button is also
	// tied to the runner's test actions and the schedule's action events.
	if( !t.isStatic() ){
	    GraphicsX.gbAdd(p,t.getSchedule().getEditorPane(),0,0,"x1a6");
	    
	    final Image img = Boot.loadImage("StopRed.png");
	    final ViewSelectButton btn = new ViewSelectButton(img,img.getWidth(null),img.getHeight(null)+6,1,"","");
	    btn.setOpaque(false);
	    btn.addActionListener(new TestListViewTestTableClosure3(this, t, btn));
	    GraphicsX.gbAdd(p,btn,1,0,"r3");
	    t.addTestAction(new TestListViewTestTableClosure4(this, btn));
	    t.getSchedule().addActionListener(new TestListViewTestTableClosure5(this, btn));
	}

	Image img = Boot.loadImage("toolbox.png");
	ViewSelectButton btn;
	btn = new ViewSelectButton(img,img.getWidth(null),img.getHeight(null)+6,1,"","");

	btn.setOpaque(false);
	btn.setToolTipText("Tools");
	
	// For static tests the tools button takes the `x1a6` constraint that the schedule editor holds
	// otherwise.
	GraphicsX.gbAdd(p,btn,2,0,(t.isStatic()?"x1a6":"")+"r3");

	/* close */
	img = Boot.loadImage("close.gif");
	btn = new ViewSelectButton(img,img.getWidth(null),img.getHeight(null)+6,1,"","");
	btn.setOpaque(false);
	btn.setToolTipText("Close");
	GraphicsX.gbAdd(p,btn,3,0,"r3");
	btn.addActionListener(new TestListViewTestTableClosure6(this, view, t));
	return p;
    }
    private JComponent createTestViews(final TestRunner t){
	final RouteTest[] testViews = TestViews.getSupportedViewsFor(t.getClass());

	JPanel p = new JPanel();
	p.setOpaque(false);
	
	// Null means no supported views, and `createControls` then omits that row.
	if (testViews==null)
	    return null;
	
	for (int i = 0; testViews != null && i < testViews.length; i++) {
	    final RouteTest view = testViews[i];
	    final MiniButton btn = new MiniButton(Boot.loadImage(testViews[i].getImageFile()),20,16);
	    btn.setToolTipText(testViews[i].getName()+"");
	    btn.setDrawBorder(true);
	    // Each view button is registered with `listView`'s sync listeners and gets its own click
	    // listener bound to this runner and view.
	    listView.addSynchListener(new TestListViewTestTableClosure7(this, t, view, btn));
	    btn.addActionListener(new TestListViewTestTableClosure8(this, btn, t, view));
	    UiUtil.addComponent(p,btn,i,0,(i==0?"x1a6":"")+"r2");
	}

	return p;
    }
    private JComponent createPercentageLabel(TestRunner t) {
	final JLabel percentageLabel = new JLabel();
	// The label starts empty; the runner receives a test action that holds a reference to it.
	t.addTestAction(new TestListViewTestTableClosure9(this, percentageLabel));
	return percentageLabel;
    }
}
