/*
 * Mouse listener for a label that shows a hand cursor while the pointer is over the label and the
 * default cursor after it leaves. A press opens WhoisPopup with the outer object's nw field and
 * does nothing while that field is null.
 */
package torberel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

class TraceRouteAnalysisPaneTargetInfoPaneClosure4x5 extends MouseAdapter {
    final TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer;
    private final JLabel jltxt;

    TraceRouteAnalysisPaneTargetInfoPaneClosure4x5(TraceRouteAnalysisPaneTargetInfoPaneClosure4 outer, JLabel jltxt) {
        this.outer = outer;
        this.jltxt = jltxt;
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent) {
        this.jltxt.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent) {
        this.jltxt.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent) {
        if (this.outer.nw != null) {
            WhoisPopup.show(this.outer.nw);
        }
    }
}
