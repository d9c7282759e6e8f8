package com.pelvetro.sun.awt.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvetro.sun.awt.RowLayoutConstraints;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The row table of the test list and the trace route history: rows go in at the top,
 * a press inside a cell reports the row index, and cells line up with the headers.
 */
public class ComponentTablePaneTest {

    /**
     * Two cells per row, matching the two columns that each test sets.
     */
    private static JComponent[] row(String text) {
        return new JComponent[]{ new JLabel(text + " 1"), new JLabel(text + " 2") };
    }

    /**
     * Sends one press at (2,2) straight to c, with time 0, no modifiers and a click count of 1.
     */
    private static void press(Component c) {
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0L, 0, 2, 2, 1, false));
    }

    @Test
    public void pressInsideACellFiresTheRowIndexOfRowsAddedAtTheTop() throws Exception {
        final ComponentTablePane table = new ComponentTablePane();
        final List<ActionEvent> events = new ArrayList<ActionEvent>();
        table.addCellMouseListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { events.add(e); }
        });
        final JLabel inner = new JLabel("b");
        final JPanel cell = new JPanel();
        cell.add(inner);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setColumns(new Component[]{ new JLabel("A"), new JLabel("B") },
                    new RowLayoutConstraints[]{ new RowLayoutConstraints(0, 1, false, false),
                        new RowLayoutConstraints(0, 1, false, false) });
                // addRows puts the row holding cell at index 1. addRow then inserts at the top,
                // which moves it to 2, and removeRow(0) moves it back to 1.
                table.addRows(new JComponent[][]{ row("a"), new JComponent[]{ new JLabel("b 1"), cell } });
                table.addRow(row("new"));
                // The press lands on the label inside the cell, so the row must be found from a
                // nested component. The event's source is still that MouseEvent.
                press(inner);
                table.removeRow(0);
                press(inner);
            }
        });
        // Two presses give two events, and the ID of each is the row index at the time of its
        // press.
        assertEquals(2, events.size());
        assertEquals(2, events.get(0).getID());
        MouseEvent me = (MouseEvent) events.get(0).getSource();
        assertSame(inner, me.getComponent());
        assertEquals(1, events.get(1).getID());
    }

    @Test
    public void cellsLineUpWithTheirColumnHeaders() throws Exception {
        final ComponentTablePane table = new ComponentTablePane();
        final JLabel head2 = new JLabel("B");
        final JComponent[] cells = row("x");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                table.setColumns(new Component[]{ new JLabel("A"), head2 },
                    new RowLayoutConstraints[]{ new RowLayoutConstraints(0, 1, false, false),
                        new RowLayoutConstraints(0, 1, false, false) });
                table.addRow(cells);
                JFrame frame = new JFrame();
                frame.add(table);
                // pack lays out the frame before setSize. validate then lays the table out at 400
                // x 300, and the bounds can still be read after dispose.
                frame.pack();
                frame.setSize(400, 300);
                frame.validate();
                frame.dispose();
            }
        });
        // More than 100 px rules out a layout that leaves both columns at x 0, where the equality
        // checks below would also pass.
        assertTrue(cells[1].getX() > 100);
        assertEquals(head2.getX(), cells[1].getX());
        assertEquals(head2.getWidth(), cells[1].getWidth());
    }
}
