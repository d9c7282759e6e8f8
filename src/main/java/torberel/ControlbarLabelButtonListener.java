/*
 * Makes a control-bar label behave like a button: the cursor becomes a hand while the pointer is
 * over it, and pressing the mouse asks the owning control bar for a new view.
 */
package torberel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ControlbarLabelButtonListener extends MouseAdapter{

  final JDockPanel$Controlbar controlbar;

  ControlbarLabelButtonListener(JDockPanel$Controlbar controlbar){

    this.controlbar = controlbar;
  }

  public void mouseClicked(MouseEvent e){}

  public void mouseEntered(MouseEvent e){
    e.getComponent().setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  public void mouseExited(MouseEvent e){
    e.getComponent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * The action fires on press rather than on click, so it runs at once and does not wait for the
   * release.
   */
  public void mousePressed(MouseEvent e){

    controlbar.newView();
  }

  public void mouseReleased(MouseEvent e){
    //Do nothing.
  }
}
