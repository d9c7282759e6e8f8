package com.pelvetro.sun.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Event;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * ColourSelector learns the picked colour from an AWT 1.0 ACTION_EVENT posted up to it.
 */
public class ColorCubeTest {

    @Test
    public void pickingASwatchPostsItsColourToTheParentsAction() {
        final Event[] got = new Event[1];
        JPanel parent = new JPanel() {
            // Receives the AWT 1.0 action posted up from the cube; returning true ends the
            // posting.
            public boolean action(Event e, Object arg) { got[0] = e; return true; }
        };
        ColorCube cube = new ColorCube(6);
        parent.add(cube);
        cube.setSize(cube.getPreferredSize());

        // 6 levels: blocks of 6x6 swatches, 3 blocks across; column 7 is red level 1, blue level 1
        int x = 7 * 12 + 5, y = 5;
        // A press alone posts the action.
        cube.dispatchEvent(new MouseEvent(cube, MouseEvent.MOUSE_PRESSED, 0L, 0, x, y, 1, false));

        assertSame(cube, got[0].target);
        assertEquals(new Color(51, 0, 51), got[0].arg);
    }
}
