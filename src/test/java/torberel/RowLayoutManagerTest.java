package torberel;

import static org.junit.Assert.*;

import java.awt.LayoutManager;
import java.util.function.IntFunction;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/** The row layouts of the dock panels and of the test and history tables: each child with constraints gets its place, in xy order */
public class RowLayoutManagerTest {
	/** Lays out b at 0, a and c both at 1 and a label without constraints; returns a, b, c */
	private static JLabel[] layOut(LayoutManager layout, IntFunction<Object> at) {
		JPanel row = new JPanel(layout);
		JLabel a = new JLabel("a"), b = new JLabel("b"), c = new JLabel("c");
		row.add(a, at.apply(1));
		row.add(b, at.apply(0));
		row.add(c, at.apply(1));
		row.add(new JLabel("none"));
		row.setSize(300, 20);
		row.doLayout();
		assertTrue(row.getPreferredSize().width > 0);
		return new JLabel[] { a, b, c };
	}

	@Test
	public void childrenAtOnePlaceAreAllLaidOutAndOneWithoutConstraintsIsPassedOver() {
		for (JLabel[] abc : new JLabel[][] {
				layOut(new RowLayoutManager(RowLayoutManager.HORZ), xy -> new RowLayoutConstraints(xy, 1, false, false)),
				layOut(new com.pelvetro.sun.awt.RowLayoutManager(RowLayoutManager.HORZ),
					xy -> new com.pelvetro.sun.awt.RowLayoutConstraints(xy, 1, false, false)) }) {
			JLabel a = abc[0], b = abc[1], c = abc[2];
			assertEquals(0, b.getX());
			assertTrue(b.getWidth() > 0 && a.getX() >= b.getWidth() && c.getX() >= a.getX() + a.getWidth());
		}
	}
}
