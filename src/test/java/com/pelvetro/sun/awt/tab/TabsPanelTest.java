package com.pelvetro.sun.awt.tab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The test tabs of the main window: adding, selecting by pressing the header, and
 * removing tabs through the TabsBar.
 */
public class TabsPanelTest {

    private static void flush() throws Exception {
        // An empty task run with invokeAndWait returns only after the events queued before it have
        // run.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
    }

    private static void press(final Component c, final int modifiers) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // (2,2) lies inside the header.
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0L, modifiers, 2, 2, 1, false));
            }
        });
        flush();
    }

    private static boolean shown(Component content) {
        // Only the selected tab's content is in the component tree.
        return content.getParent() != null;
    }

    @Test
    public void addSelectAndRemoveTabs() throws Exception {
        TabsPanel panel = new TabsPanel();
        panel.setTabMouseFilter(new TabMouseFilter() {
            public boolean shouldHandle(MouseEvent e) { return !e.isMetaDown(); }
        });
        JPanel c1 = new JPanel(), c2 = new JPanel();
        JLabel h1 = new JLabel("one"), h2 = new JLabel("two");
        Tab t1 = new Tab(c1, h1), t2 = new Tab(c2, h2);

        panel.add(t1);
        panel.add(t2);
        flush();
        // The last tab added is selected.
        assertSame(t2, panel.getSelectedTab());
        assertTrue(shown(c2));
        assertFalse(shown(c1));
        // The header sits in a container inside the tabs bar.
        assertSame(panel.tabsbar, h1.getParent().getParent());

        // META_MASK makes isMetaDown true, which the filter refuses.
        press(h1, MouseEvent.META_MASK);      // refused by the mouse filter
        assertSame(t2, panel.getSelectedTab());
        press(h1, 0);
        assertSame(t1, panel.getSelectedTab());
        assertTrue(shown(c1));
        assertFalse(shown(c2));

        // removeTab takes the content or the Tab. Removing the selected tab selects the one left.
        panel.removeTab(c1);
        flush();
        assertSame(t2, panel.getSelectedTab());
        assertTrue(shown(c2));
        // The removed header's container leaves the bar.
        assertNull(h1.getParent().getParent());

        panel.removeTab(t2);
        flush();
        assertFalse(shown(c2));
    }
}
