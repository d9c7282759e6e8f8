package com.pelvetro.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Point;

/**
* Panel that expands base AWT Panel functionality with hit regions,
* mouse drag tracking and event routing helpers.
*/
public class MyPanel extends Panel {
  /**
   * setInsets stores this value and insets() returns it while it is non-null.
   */
  private Insets m_useInsets = null;        // if != null, use instead of insets
  private Point _ptClick   = new Point(0,0);// click loc for multiple click test
  private boolean _bMetaDown, _bShiftDown;  // indicates if meta & shift are down
  private int _count;                       // number of clicks
  private boolean _bMouseIn;                // indicates if mouse is in panel
  private Point _dragOrg;                   // drag origination location
  private int _nMaxDragX, _nMaxDragY;       // maximum drag by x and y distance
  public HitRegions ht = new HitRegions();  // hit test regions

  private Dimension _size = new Dimension(); // used for resize test

  private DelayedReshape _dres;             // latest uncanceled dreshape()


/**
* Add hit region to panel.
*/
public void add(HitRegion loc) { ht.add(loc); }


/**
* Add hit region to panel with extra values.
*/
public void add(HitRegion loc, int key1, int key2) {
  loc.setExtra(key1, key2);
  add(loc);
}


/**
* Cancel uncanceled dreshape call.
*/
public void cancelDelayedReshape() {
  // _dres is null until the first dreshape(), so this can throw; any exception is ignored and the
  // call does nothing.
  try { _dres.cancel(); } catch (Exception ex) {};
}


/**
* Remove all registered hit regions.
*/
public void clearHitRegions() { ht.reset(); }


/**
* Disable all child components.
*/
public void disable() {
  int len = countComponents();

  for (int i = 0; i < len; i++)
    getComponent(i).disable();
}


/**
* Draw rectangle using lines.
*/
public void drawRect(Graphics g, int x, int y, int w, int h) {
  // Covers w+1 by h+1 pixels; for example x=0, w=10 touches columns 0 through 10.
  g.drawLine(x, y, x+w, y);
  g.drawLine(x+w, y, x+w, y+h);
  g.drawLine(x+w, y+h, x, y+h);
  g.drawLine(x, y+h, x, y);
}


/**
* Draw tiled image taking into account scaling.
*/
public void drawTiledImage(Graphics g, Image img, 
                           int x1, int y1, int x2, int y2,
                           double nScale) {
  int wImg = img.getWidth(this);
  int hImg = img.getHeight(this);
  int wScaled = (int)(wImg * nScale);
  int hScaled = (int)(hImg * nScale);

  Image scaledImg = null;

  // The scaled copy is built once so that every tile is a plain, unscaled draw. The background
  // fill shows under any transparent pixels.
  if (nScale != 1.0) {
    scaledImg = createImage(wScaled, hScaled);
    Graphics gScaledImg = scaledImg.getGraphics();

    gScaledImg.setColor(getBackground());
    gScaledImg.fillRect(0, 0, wScaled, hScaled);
    gScaledImg.drawImage(img, 0, 0, wScaled, hScaled, this);
    gScaledImg.dispose();
  } 

  Graphics g2 = g.create();
  
  // The clip is inclusive of x2 and y2. Tiles that start inside the region are cut at its edge.
  g2.clipRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);

  // getWidth and getHeight return -1 while the image size is still unknown; no tiles are drawn
  // then.
  if ((wImg != -1) && (hImg != -1))
    for (int x = x1; x < x2; x += wScaled)
      for (int y = y1; y < y2; y += hScaled)
        g2.drawImage(scaledImg != null ? scaledImg : img, 
                     x, y, this);
  
  g.setColor(Color.red);
  g.drawLine(x1-1, y1-1, x1-1, y1-1);
  g.drawLine(x2+1, y2+1, x2+1, y2+1);

  if (scaledImg != null)
    scaledImg.flush();
  System.gc();
}


/**
* Reshape delayed.
*/
public void dreshape(int x, int y, int w, int h) {
  // Only the latest request is kept, so an earlier pending reshape cannot apply after this one.
  cancelDelayedReshape();
   _dres = new DelayedReshape(this, x, y, w, h);
}


/**
* Enable all child components.
*/
public void enable() {
  int len = countComponents();
  for (int i = 0; i < len; i++)
    getComponent(i).enable();
}


/**
* Enter user wait mode on parent frame.
*/
public void enterUserWait() {
  // A failure to find the frame or to cast it is ignored, and nothing happens.
  try { ((MyFrame)MyFrame.frameFor(this)).enterUserWait(); } catch (Exception ex) {};
}


/**
* Exit user wait mode on parent frame.
*/
public void exitUserWait() {
  try { ((MyFrame)MyFrame.frameFor(this)).exitUserWait(); } catch (Exception ex) {};
}


/**
* Add component using grid bag constraints.
* (sugar for MyGridBagConstraints.gbAdd)
*/
public void gbAdd(Object comp, int x, int y) {
  MyGridBagConstraints.gbAdd(this, comp, x, y, null);
}


/**
* Add component using grid bag constraints.
* (sugar for MyGridBagConstraints.gbAdd)
*/
public void gbAdd(Object comp, int x, int y, String constraints) {
  MyGridBagConstraints.gbAdd(this, comp, x, y, constraints);
}


/**
* Add component using grid bag constraints.
* (sugar for MyDialog.gbAdd)
*/
public void gbAdd(Object comp, int x, int y, String constraints, 
                  String proportional) {
  MyDialog.gbAdd(this, comp, x, y, constraints, proportional);
}


/**
* Get application parameter.
*/
public String getAppParam(String key) {
  return MyFrame.getAppParam(this, key);
}


/**
* Get dialog.
* @return dialog instance, otw null.
*/
public Dialog getDialog() {
  // Starts with this panel itself; the loop runs out to null when there is no Dialog ancestor.
  Component parent = this;
  for (; parent != null; parent = parent.getParent())
    if (parent instanceof Dialog)
      break;

  return (Dialog)parent;
}


/**
* Get drag origination location.
*/
public Point getDragOrg() { return _dragOrg; }


/**
* Get image from parent frame.
* @return image, or null on failure
*/
public Image getImage(String szKey) {
  // Errors are logged and turned into a null return.
  try { return ((MyFrame)MyFrame.frameFor(this)).getImage(szKey); }
  catch (Exception ex) { 
    System.out.println("MyPanel getImage :" + ex);
    ex.printStackTrace();
  }
  return null;
}


/**
* Get image from parent frame and wait until it is loaded.
*/
public Image getImageNow(String szKey) {
  Image img = getImage(szKey);

  // make sure it's loaded
  MediaTracker tracker = new MediaTracker(this);
  tracker.addImage(img, 0);
 
  // Blocks the calling thread until the image loads or fails. On interruption it returns an image
  // that may be incomplete.
  try { tracker.waitForAll(); } catch (Exception ex) {}

  return img;
}


/**
* Handle event.
*/
public boolean handleEvent(Event evt) {
  // Mouse events go through the trap methods so that drag, click and modifier state is updated
  // before the overridable handlers run. Unlisted ids fall through to Panel.
  switch (evt.id) {
    case Event.MOUSE_DOWN:  return trapMouseDown(evt);
    case Event.MOUSE_UP:    return trapMouseUp(evt);
    case Event.MOUSE_MOVE:  return trapMouseMove(evt);
    case Event.MOUSE_DRAG:  return trapMouseDrag(evt);
    case Event.MOUSE_ENTER: return trapMouseEnter(evt);
    case Event.MOUSE_EXIT:  return trapMouseExit(evt);

    case Event.SCROLL_LINE_DOWN: 
    case Event.SCROLL_LINE_UP:  
    case Event.SCROLL_PAGE_DOWN:
    case Event.SCROLL_PAGE_UP:
    case Event.SCROLL_ABSOLUTE:  return scrollEvent(evt);

    case Event.LIST_SELECT:  return listSelect(evt);
    case Event.LIST_DESELECT:return listDeselect(evt);
    default:                return super.handleEvent(evt);
  }
}


/**
* Get index of component in panel.
* @param comp component to look for
* @return index of comp, else -1
*/
public int indexOf(Component comp) {
  int len = countComponents();

  for (int i = 0; i < len; i++)
    if (comp == getComponent(i))
      return i;

  return -1;
}


public Insets insets() { return m_useInsets != null ? m_useInsets : super.insets(); }


/**
* Check if meta is down.
*/
public boolean isMetaDown() { return _bMetaDown; }


/**
* Indicates if currently MouseDrag active.
*/
public boolean isMouseDrag() {
  // A drag runs from trapMouseDown to trapMouseUp and is marked by a non-null _dragOrg.
  if (_dragOrg != null)
    return true;

  return false;
}


/**
* Indicates if mouse is in panel bounds.
*/
public boolean isMouseIn() { return _bMouseIn; }


/**
* Check if printer.
* @return true if printer, otw false
*/
public boolean isPrinter(Graphics g) {
  return PrintFrame.isPrinter(g);
}


/**
* Check if shift is down.
*/
public boolean isShiftDown() { return _bShiftDown; }


/**
* Internal layout handler.
*/
public void layout() {
  Dimension size = size();

  // _size starts at 0x0, so the first layout at a non-zero size triggers resized(). After that it
  // fires only when the size actually changes.
  if ((size.width != _size.width) || (size.height != _size.height)) {
    _size = size;
    repaint();
    resized();
  }

  super.layout();
}


/**
* Called by handleEvent for list deselect events.
* Intended for override.
*/
public boolean listDeselect(Event evt) {
  return false;
}


/**
* Called by handleEvent for list select events.
* Intended for override.
*/
public boolean listSelect(Event evt) {
  return false;
}


/**
* Maps this Panel's coordinates to parent coordinates
* (works even when intermediate panel is offscreen).
* <br><br><code>
*   Point pt = mapLoc(x, y, 2);
* </code><br>
* Maps x,y of Panel to its grandparents coordinate system.
*/
public Point mapLoc(int x, int y, int levels) {
  Point pt = new Point(x, y);
  int i = 0;
  Component currParent = this;

  // Adds the offsets of this panel and of up to levels-1 ancestors. For example, with levels=2,
  // this at (5,5) and its parent at (10,0), the point (1,1) maps to (16,6). With levels<=0 the
  // point comes back unchanged.
  for (; currParent != null; currParent = currParent.getParent()) {
    if (i >= levels)
      break;
    pt.x += currParent.location().x;
    pt.y += currParent.location().y;
    ++i;
  }

  return pt;
}


/**
* Maps a component's coordinates to this panel's coordinate system.
* @param comp component whose coordinates are mapped
* @return mapped coordinates
*/
public Point mapLoc(Component comp, int x, int y) {
  Point pt = new Point(x, y);

  // The offset of this panel is excluded. If this panel is not an ancestor of comp, offsets are
  // summed up to the top.
  for (; comp != null; comp = comp.getParent()) {
    if (comp == this)
      break;
    pt.x += comp.location().x;
    pt.y += comp.location().y;
  }

  return pt;
}


/**
* Maps component coordinates up to the enclosing dialog or top level.
*/
public static Point mapToScreen(Component comp, int x, int y) {
  Point pt = new Point(x, y);
  // The Dialog's own location is added before the walk stops at it.
  for (; comp != null; comp = comp instanceof Dialog ? null : comp.getParent()) {
    Point loc = comp.location();
    pt.translate(loc.x, loc.y);
  }
  return pt;
}


/**
* Maximum distance for drag. (valid only while dragging)
*/
public int maxDrag() { return isMouseDrag() ? Math.max(_nMaxDragX, _nMaxDragY) : 0; }


/**
* Maximum x distance for drag. (valid only while dragging)
*/
public int maxDragX() { return isMouseDrag() ? _nMaxDragX : 0; }


/**
* Maximum y distance for drag. (valid only while dragging)
*/
public int maxDragY() { return isMouseDrag() ? _nMaxDragY : 0; }


/**
* Move panel to new location.
*/
public void move(Point pt) { move(pt.x, pt.y); } 


/**
* Create new font with new style and return.
*/
public Font newFont(Font frm, int style) {
  return frm != null
         ? new Font(frm.getName(), style, frm.getSize())
         : null;
}


/**
* Test for no mouse drag activity after a drag start.
*/
public boolean noMouseDrag() { 
  // Also true when no drag is active, because the max values then read as 0.
  return maxDragX() == 0 && maxDragY() == 0 ? true : false; 
}


public void postActionEvent(Object what) {
  this.postActionEvent(what, 0, 0, 0);
}


public void postActionEvent(Object what, int modifiers) {
  this.postActionEvent(what, modifiers, 0, 0);
}


/**
* Post action, okay to call in thread.
*/
public void postActionEvent(Object what, int modifiers, int ptx, int pty) {
  Event evtAction = new Event(this, Event.ACTION_EVENT, what);

  // The modifiers travel in clickCount, not in the Event modifiers field.
  evtAction.clickCount = modifiers;
  evtAction.x = ptx;
  evtAction.y = pty;

  Component parent = getParent();
  // The event goes to the parent, not to this panel. Without a parent nothing is posted.
  if (parent != null)
    parent.postEvent(evtAction);
}


/**
* Post action at the given location.
*/
public void postActionEvent(Object source, Point pt) {
  postActionEvent(source, 0, pt.x, pt.y);
}


/**
* Remove any component from panel.
*/
public void remove(Component component) {
  if (component != null) super.remove(component);
}


/**
* Repaint contents of panel.
* (check for isShowing)
*/
public void repaint(long tm, int x, int y, int width, int height) {
  // Skipped while the panel is not on screen.
  if (isShowing())
    super.repaint(tm, x, y, width, height);
}


public void resize(Dimension dim) {
  resize(dim.width, dim.height);
}


/**
* Size of panel changed.  Intended for override.
*/
public void resized() {}


/**
* Scroll event.  Intended for override.
*/
public boolean scrollEvent(Event evt) {
  return false;
}


/**
* Set cursor to stock cursor.
*/
public void setCursor(int type) {
  setCursor(new Cursor(type));
}


public void setInsets(Insets insets) {
  m_useInsets = insets;
}


/**
* Trap mouse down and routes to mouseDown.
*/
public boolean trapMouseDown(Event evt) {
  // Only the press that starts a drag resets state. A press during an active drag is passed on
  // unchanged.
  if (!isMouseDrag()) {
    _dragOrg = new Point(evt.x, evt.y);
    _bMetaDown = evt.metaDown();
    _bShiftDown = evt.shiftDown();
    _nMaxDragX = 0;
    _nMaxDragY = 0;

    // A new click sequence starts on a single click or when the press lands more than 2 px from
    // the previous one. Counts are then rebased: system count 3 at a new spot gives 1, and 4 at
    // that spot gives 2.
    if (evt.clickCount == 1 ||
      (Math.abs(_ptClick.x - evt.x) > 2) ||
      (Math.abs(_ptClick.y - evt.y) > 2)) {
      _ptClick = new Point(evt.x, evt.y);
      _count = evt.clickCount;
    }
    evt.clickCount = evt.clickCount - _count + 1;
  }

  return mouseDown(evt, evt.x, evt.y);
}


/**
* Trap mouse drag and routes to mouseDrag.
*/
public boolean trapMouseDrag(Event evt) {
  if (isMouseDrag()) {
    _nMaxDragX = Math.max(_nMaxDragX, Math.abs(evt.x - _dragOrg.x));
    _nMaxDragY = Math.max(_nMaxDragY, Math.abs(evt.y - _dragOrg.y));
  }

  // mouseDrag is not called until the pointer has moved away from the press point.
  if (_nMaxDragX <= 0 && _nMaxDragY <= 0)
    return false;

  boolean retval = mouseDrag(evt, evt.x, evt.y);
  return retval;
}


/**
* Trap mouse enter and routes to mouseEnter.
*/
public boolean trapMouseEnter(Event evt) {

  _bMouseIn = true;

  return mouseEnter(evt, evt.x, evt.y);
}


/**
* Trap mouse exit and routes to mouseExit.
*/
public boolean trapMouseExit(Event evt) {

  _bMouseIn = false;

  boolean retval = mouseExit(evt, evt.x, evt.y);
  return retval;
}


/**
* Trap mouse move and routes to mouseMove.
*/
public boolean trapMouseMove(Event evt) {

  return mouseMove(evt, evt.x, evt.y);
}


/**
* Trap mouse up and routes to mouseUp.
*/
public boolean trapMouseUp(Event evt) {
  boolean retval = mouseUp(evt, evt.x, evt.y);

  // Cleared after mouseUp so that the handler can still read getDragOrg, maxDrag and the modifier
  // flags.
  _dragOrg = null;
  _bMetaDown = _bShiftDown = false;

  return retval;
}


/**
* Validate parent.
*/
public void validateParent() {
  Container parent = getParent();
  // Without a parent, this panel is validated itself.
  if (parent != null)
    parent.validate();
  else
    validate();
}

}
