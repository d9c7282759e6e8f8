/*
 * A modal dialog with an OK button, Escape and window-close handling, and helpers that place it
 * relative to a point, its parent frame or the screen. go shows the dialog, and because a modal
 * show blocks until the dialog closes, it returns whatever setReturn stored in the meantime.
 */
package com.pelvetro.awt;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Point;

public class SimpleDialog extends Dialog {

  public  Button
    iOK = new Button( "OK" );

  private Object m_ret = null;

  public void setReturn( Object ret ) {
    m_ret = ret;
  }

  public boolean action( Event e, Object arg ) {

    Object src = e.target;

    if( src == iOK ) {

      doOK();
    }

    // doOK's result is ignored, and the event still goes to the superclass.
    return super.action( e, arg );
  }

  public boolean doOK() {

    return true;
  }

  public SimpleDialog( Frame parent, String title ) {

    super( parent, title, true );

    setBackground( new Color( 224, 224, 224 ) );

    setForeground( Color.black );
  }

  /**
   * ptOffset is a percentage of the dialog's size, so (50,50) centers it: a center of (400,300)
   * with a 200x100 dialog gives (300,250). The result is clamped to the screen and pinned at 0
   * when the dialog is larger.
   */
  public void center( Point ptCtr, Point ptOffset ) {

    Dimension dimScr = getToolkit().getScreenSize();

    Dimension dimThis = size();

    int
      x = ptCtr.x-(dimThis.width*ptOffset.x)/100,
      y = ptCtr.y-(dimThis.height*ptOffset.y)/100;

    move(
      Math.max( 0, Math.min( dimScr.width-dimThis.width, x ) ),
      Math.max( 0, Math.min( dimScr.height-dimThis.height, y ) ) );
  }

  public void center( Point ptCtr ) {

    if( ptCtr != null ) {
      center( ptCtr, new Point( 50, 50 ) );
    }
  }

  public void centerOverParent() {

    // Casts the owner to Frame, the type the constructor takes.
    Frame parent = (Frame)getParent();

    Dimension sizeP = parent.getSize();
    Point locP = parent.getLocation();

    center(
      new Point(
        locP.x+sizeP.width/2,
        locP.y+sizeP.height/2 ) );
  }

  public void centerOnScreen() {

    Dimension dimScr = getToolkit().getScreenSize();

    move(
      (dimScr.width-size().width)/2,
      (dimScr.height-size().height)/2 );
  }

  public Object go() {

    show();

    return m_ret;
  }

  public boolean destroyWindow() {

    dispose();

    return true;
  }

  public boolean handleEvent( Event e ) {

         if( e.id == Event.WINDOW_DESTROY ) return destroyWindow();

    return super.handleEvent( e );
  }

  public boolean keyUp( Event e, int key ) {

    // Key 27 is Escape, and the dialog is disposed when the key is released.
    if( key == 27 ) {
      destroyWindow();
    }

    return super.keyUp( e, key );
  }

}
