/*
 * Wraps one child component under a title control bar and lets that pair be dragged, minimized and
 * restored inside nested dock panels. Dragging the control bar turns on the frame's glass pane as
 * a DockDropOverlay, and releasing it turns the overlay off. While a drag is tracked, a glass
 * panel moves to whichever dock panel is under the pointer. Minimizing and restoring set the
 * min-only flag in the row-layout constraints of the parent JDockablePanel, and of the grandparent
 * when the whole parent collapses. When built from a test view, the panel listens for TestChanged
 * events and keeps its title in step with the test.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JDockPanel extends JPanel implements MouseListener, MouseMotionListener, TestView$Listener{

  /**
   * Set only by addGlass and cleared by removeGlass; while it is null, a drag starts the frame
   * overlay instead of tracking the pointer.
   */
  private JDockPanel$GlassPanel m_glass = null;
  /**
   * Holds the constructor title; it is used only to label the drag log output.
   */
  public String id = "";
  private JDockPanel$Controlbar m_controlbar = null;
  private Component m_child = null;

  /**
   * Because m_child is still null here, setChild skips its TestsPanel notifications. The title
   * argument is shown only when the view has no test; otherwise the test's list item is used.
   */
  public JDockPanel(AbstractTestView tv, String title){

    id = title;
    this.setLayout(new GridBagLayout());
    this.m_tv = tv;

    this.m_controlbar = new JDockPanel$Controlbar(this, tv.getTest()==null?title:(String)tv.getTest().getListItem());
    setChild(tv);
    this.m_tv.addListener(this);

    m_controlbar.addMouseListener(this);
    m_controlbar.addMouseMotionListener(this);
  }

  /**
   * Plain-component variant: the control bar goes in row 0 and the child in row 1, no view
   * listener is registered and m_tv stays null.
   */
  public JDockPanel(Component child, String title){

    id = title;
    this.setLayout(new GridBagLayout());
    this.m_child = child;
    this.m_controlbar = new JDockPanel$Controlbar(this, title);

    UiUtil.addComponent(this, m_child, 0, 1, "x1y1f3l1r1b1");
    UiUtil.addComponent(this, m_controlbar, 0, 0, "x1f1l1r1t1");
    
    m_controlbar.addMouseListener(this);
    m_controlbar.addMouseMotionListener(this);
  }

  public void mouseClicked(MouseEvent e){}
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  public void mousePressed(MouseEvent e){}

  /**
   * Ends the drag that mouseDragged started; it relies on the root being a JFrame whose glass pane
   * is a DockDropOverlay, otherwise the casts throw.
   */
  public void mouseReleased(MouseEvent e){
    DockDropOverlay overlay = (DockDropOverlay)((JFrame)getTopmostParent(this)).getGlassPane();
    overlay.setActive(false, this);
  }

  @Override
  public void viewAction(String action, AbstractTestView view) {
    // Every other action name is ignored.
    if("TestChanged".equals(action)){
      updateTitle(view);
    }
  }

  private void updateTitle(AbstractTestView view){
   TestRunner test = view.getTest();
   // When there is no test the title becomes empty, not "null".
   m_controlbar.setTitle( test==null?"":""+(String)test.getListItem()  );
  }

  /**
   * During a drag this is the panel that currently holds the glass; addGlass sets it to this panel
   * and mouseDragged moves it from panel to panel.
   */
  private JDockPanel m_jdp = null;

  /**
   * Adding the glass twice has no effect; index 0 puts the glass first in z-order, so it is drawn
   * above the control bar and the child, and validate gives it a size.
   */
  public void addGlass(){
    if(m_glass == null){
      m_jdp = this;
      System.out.println("Added glass");
      m_glass = new JDockPanel$GlassPanel();
      add(m_glass, null, 0);
      this.validate();
    }
  }

  private void removeGlass(){
    if(m_glass != null){
      System.out.println("Removed glass");
      remove(m_glass);
      m_glass = null;
      repaint();
    }
  }

  private boolean m_bMinimized = false;

  /**
   * Nothing happens unless the parent is a JDockablePanel. The flag is stored before the
   * grandparent lookups, so a later early return still leaves it changed. Minimizing has three
   * cases: this panel is the only child of a type-1 parent; every other sibling in a type-1 parent
   * is already minimized; or any other layout, where only this panel shrinks to min-only.
   */
  public void setMinimized(boolean b){

    Container parent = getParent();

    if(parent == null) return;
    if( !(parent instanceof JDockablePanel) ) return;

    JDockablePanel jdp = (JDockablePanel)parent;

    m_bMinimized = b;

    if(m_bMinimized){

      //Check if this is the only panel within a dock panel of type 1
      if(jdp.getComponents().length == 1 && jdp.getType() == 1){

        //Obtain the dock panel above
        JDockablePanel jdp_3 = null;
        Container parent_3 = jdp.getParent();
        if(parent_3 == null) return;
        if( !(parent_3 instanceof JDockablePanel) ) return;
        jdp_3 = (JDockablePanel)parent_3;

          //Set PaneLayout min only to the enclosing dock panel
        RowLayoutConstraints c = ((RowLayoutManager)jdp_3.getLayout()).getConstraints(jdp);
        c.bMinOnly = true;
        ((RowLayoutManager)jdp_3.getLayout()).addLayoutComponent(jdp, c);

          //Set PaneLayout mini & max only to myself
        c = ((RowLayoutManager)jdp.getLayout()).getConstraints(this);
        c.bMinOnly = false;
        ((RowLayoutManager)jdp.getLayout()).addLayoutComponent(this, c);

        //Hide the TestView, while keeping the JDockPanel visible
        getControlbar().setLayout(true);
        m_child.setVisible(false);

        //Validate the parent JDockablePanel (ie. set the correct sizes)
        jdp_3.validate();

      }else
        //Check if the dock panel is of type1 AND all dock panels within are to be minimized
        if(jdp.getType() == 1 && allMin() ){

          //Hide the TestView, while keeping the JDockPanel visible
          m_child.setVisible(false);
          //Hide the Controlbar (except label) for all JDockPanels visible
          Component[] components = jdp.getComponents();
          JDockPanel jdp_i = null;
          for(int i = 0;i < components.length;i ++){
            if(components[i] instanceof JDockPanel){
              jdp_i = (JDockPanel)components[i];
              // Every sibling gets its control bar changed and the min-and-max constraint, because
              // the space is now limited at the grandparent level instead.
              jdp_i.getControlbar().setLayout(true);

              //Set PaneLayout mini & max only to jdp_i
              RowLayoutConstraints c = ((RowLayoutManager)jdp.getLayout()).getConstraints(jdp_i);
              c.bMinOnly = false;
              ((RowLayoutManager)jdp.getLayout()).addLayoutComponent(jdp_i, c);
            }
          }


        //Obtain the dock panel above
        JDockablePanel jdp_3 = null;
        Container parent_3 = jdp.getParent();
        if(parent_3 == null) return;
        if( !(parent_3 instanceof JDockablePanel) ) return;

        jdp_3 = (JDockablePanel)parent_3;

          //Set PaneLayout min only to the enclosing dock panel
        RowLayoutConstraints c = ((RowLayoutManager)jdp_3.getLayout()).getConstraints(jdp);
        // The collapsed parent is held at its minimum inside the grandparent.
        c.bMinOnly = true;
        ((RowLayoutManager)jdp_3.getLayout()).addLayoutComponent(jdp, c);

        jdp.validate();
        jdp_3.validate();

      }else{

        //Hide the TestView, while keeping the JDockPanel visible
        m_child.setVisible(false);
        getControlbar().setLayout(true);
        //Shrink
        RowLayoutConstraints c = ((RowLayoutManager)jdp.getLayout()).getConstraints(this);
        // Only this panel is held at its minimum; its siblings keep their space.
        c.bMinOnly = true;
        ((RowLayoutManager)jdp.getLayout()).addLayoutComponent(this, c);

        m_controlbar.setLayout(false);

        this.invalidate();
        jdp.validate();

      }

    }else{

      // Restoring mirrors the three minimize cases.
      if(jdp.getComponents().length == 1 && jdp.getType() == 1){

        //Obtain the dock panel above
        JDockablePanel jdp_3 = null;
        Container parent_3 = jdp.getParent();
        if(parent_3 == null) return;
        if( !(parent_3 instanceof JDockablePanel) ) return;

        jdp_3 = (JDockablePanel)parent_3;


        //Reset Controlbar constraints
        GridBagConstraints gbc = ((GridBagLayout)getLayout()).getConstraints(m_controlbar);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets.bottom = 0;
        ((GridBagLayout)getLayout()).setConstraints(m_controlbar, gbc);

        //Clear PaneLayout min only on the enclosing dock panel
        RowLayoutConstraints c = ((RowLayoutManager)jdp_3.getLayout()).getConstraints(jdp);
        // Lets the whole parent grow again inside the grandparent.
        c.bMinOnly = false;
        ((RowLayoutManager)jdp_3.getLayout()).addLayoutComponent(jdp, c);

        m_child.setVisible(true);

        jdp_3.validate();

      }else
        //Check if the dock panel is of type1 AND all dock panels within WERE to be minimized
        if(jdp.getType() == 1 && allMin() ){

          //Show the TestView
          m_child.setVisible(true);
          //Update the Controlbar layout of the other JDockPanels
          Component[] components = jdp.getComponents();
          JDockPanel jdp_i = null;
          for(int i = 0;i < components.length;i ++){
            // This panel is skipped, so it keeps the min-and-max constraint it got when the group
            // collapsed.
            if(components[i] instanceof JDockPanel && components[i] != this){
              jdp_i = (JDockPanel)components[i];
              jdp_i.getControlbar().setLayout(false);

              //Set PaneLayout min only to jdp_i
              RowLayoutConstraints c = ((RowLayoutManager)jdp.getLayout()).getConstraints(jdp_i);
              c.bMinOnly = true;
              ((RowLayoutManager)jdp.getLayout()).addLayoutComponent(jdp_i, c);
            }
          }

        //Reset Controlbar constraints
        GridBagConstraints gbc = ((GridBagLayout)getLayout()).getConstraints(m_controlbar);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets.bottom = 0;
        ((GridBagLayout)getLayout()).setConstraints(m_controlbar, gbc);

        //Obtain the dock panel above
        JDockablePanel jdp_3 = null;
        Container parent_3 = jdp.getParent();
        if(parent_3 == null) return;
        if( !(parent_3 instanceof JDockablePanel) ) return;

        jdp_3 = (JDockablePanel)parent_3;

          //Clear PaneLayout min only on the enclosing dock panel
        RowLayoutConstraints c = ((RowLayoutManager)jdp_3.getLayout()).getConstraints(jdp);
        c.bMinOnly = false;
        ((RowLayoutManager)jdp_3.getLayout()).addLayoutComponent(jdp, c);

      }else{

        //Show the TestView, while keeping the JDockPanel visible
        m_child.setVisible(true);

          //Reset Controlbar constraints
        GridBagConstraints gbc = ((GridBagLayout)getLayout()).getConstraints(m_controlbar);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.weighty = 0;
        gbc.insets.bottom = 0;
        ((GridBagLayout)getLayout()).setConstraints(m_controlbar, gbc);

          // Clearing min-only lets this panel take its share of the parent's height again.
          RowLayoutConstraints c = ((RowLayoutManager)jdp.getLayout()).getConstraints(this);
          c.bMinOnly = false;
          ((RowLayoutManager)jdp.getLayout()).addLayoutComponent(this, c);
        //Show the Controlbar
        m_controlbar.setLayout(true);
        this.invalidate();

        jdp.validate();

      }
    }

  }

  /**
   * Returns true when every JDockPanel sibling other than this one is minimized. For example,
   * siblings A (minimized) and this panel give true, and adding an unminimized B gives false.
   * Non-JDockPanel children are ignored, a lone panel gives true, and a parent that is missing or
   * not a JDockablePanel gives false.
   */
  private boolean allMin(){

    Container parent = getParent();

    if(parent == null) return false;
    if( !(parent instanceof JDockablePanel) ) return false;

    JDockablePanel jdp = (JDockablePanel)parent;

    Component[] components = jdp.getComponents();
    for(int i = 0;i < components.length;i ++){
      if(components[i] instanceof JDockPanel){
        if( ((JDockPanel)components[i]) != this &&
            !((JDockPanel)components[i]).isMinimized()) return false;
      }
    }

    return true;
  }

  AbstractTestView m_tv = null;

  final AbstractTestView getTestView(){
    return m_tv;
  }

  public void hideClose(){
    m_controlbar.hideClose();
  }

  /**
   * The old view is reported as removed before removeAll, and the new one as added only after
   * validate. tp is found only when both an old child and an old view exist, so the first call
   * notifies nothing. removeAll also drops the control bar, so it is added again.
   */
  final void setChild(AbstractTestView tv){

    TestsPanel tp = null;

    if(m_child != null && this.m_tv != null){
      tp = getTestsPanelParent();
      if(tp != null){
        tp.removedView(this.m_tv, false);
      }
    }

    this.removeAll();

    m_child = tv.getPanel();
    this.m_tv = tv;

    updateTitle(tv);

    m_controlbar.setSelectedView(tv.getOwner());
    UiUtil.addComponent(this, this.m_controlbar, 0, 0, "x1f1l1r1t1");
    UiUtil.addComponent(this, tv.getPanel(), 0, 1, "x1y1f3l1r1b1");

    this.validate();

    if(tp != null){
      tp.addedView(tv);
    }
  }

  /**
   * Walks up the ancestors to the nearest TestsPanel and returns null when there is none.
   */
  private TestsPanel getTestsPanelParent(){
    Component parent = this;
    while(true){
      parent = parent.getParent();
      if(parent == null) break;
      if(parent instanceof TestsPanel) return (TestsPanel)parent;
    }

    return null;
  }

  public Component getChildComponent(){
    return m_child;
  }

  public JDockPanel$Controlbar getControlbar(){
    return m_controlbar;
  }

  public boolean isMinimized(){
    return m_bMinimized;
  }

  @Override
  public void paintComponent(Graphics g){
    super.paintComponent(g);


    GraphicsX.setAntiAliasing(g, true);

	int offset = 5;
    g.setColor(new Color(0x6593CF));

    //Rounded top edge
    g.setClip(new Rectangle(0, 0, getSize().width - 1, offset));
    g.fillRoundRect(0, 0, getSize().width - 1, getSize().height - 1, 2*offset, 2*offset);

    //Border below the top edge
    g.setClip(new Rectangle(0, offset, getSize().width, getSize().height - offset));

    g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);

    g.setClip(null);
  }

  public void mouseMoved(MouseEvent e){}

  /**
   * On the first drag with no glass, the frame overlay is turned on unless the glass pane is
   * already showing. Once this panel holds the glass, each move passes the event to the glass.
   * When the pointer moves over another dock panel, the glass is taken from the current holder and
   * added to that panel.
   */
  public void mouseDragged(MouseEvent e){

    if(m_glass == null){

      JFrame jf = (JFrame)getTopmostParent(this);

      if(jf.getGlassPane().isVisible()) return;

      DockDropOverlay overlay = (DockDropOverlay)jf.getGlassPane();
      overlay.setActive(true, this);

    }else{

      m_glass.setMouse(e);

      JDockPanel panel = getDockMouseOver(this, e.getPoint());

      if(panel != null && panel != m_jdp){
        System.out.println((System.currentTimeMillis()) + (": OVER OTHER - " + (panel.id)) + "\tp.x=" + e.getPoint().x + "\tp.y=" + e.getPoint().y);
        m_jdp.removeGlass();
        m_jdp = panel;
        m_jdp.addGlass();
      }
    }
  }

  /**
   * Climbs to the root of the hierarchy; a component with no parent is returned itself.
   */
  private static Container getTopmostParent(Component child){
    Container parent = (Container)child;
    while(true){
      if(parent.getParent() == null) break;
      parent = parent.getParent();
    }

    return parent;
  }

  private static JDockPanel getDockMouseOver(JDockPanel jdp, Point p){
    return getDockParent(getComponentMouseOver(jdp, p));
  }

  /**
   * Converts the point from the panel's coordinates into the root's and returns the deepest
   * component there, or null if none.
   */
  private static Component getComponentMouseOver(JDockPanel jdp, Point p){

    Container parent = getTopmostParent(jdp);

    return parent.findComponentAt(SwingUtilities.convertPoint(jdp, p, parent));
  }

  /**
   * Returns the component itself when it is a JDockPanel, otherwise its nearest JDockPanel
   * ancestor, or null.
   */
  private static JDockPanel getDockParent(Component child){
    if(child == null) return null;
    if(child instanceof JDockPanel) return (JDockPanel)child;

    Container parent = (Container)child;
    while(true){
      parent = parent.getParent();
      if(parent == null) break;
      if(parent instanceof JDockPanel) return (JDockPanel)parent;
    }

    return null;
  }
}
