package torberel;

import com.pelvetro.util.MiscUtil;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Lays out its children in one row or column with a Sizer between neighbouring components. Docking
 * inserts a component beside a base component. Removing a child prunes stray sizers and empty
 * nested panels.
 */
public class JDockablePanel extends JPanel implements ContainerListener
{
	public static final int
		VERT 	= 0,
		HORZ 	= 1;
	public static final int
		TOP 	= 0,
		BOTTOM  = 1,
		LEFT 	= 2,
		RIGHT 	= 3;
	public static final int
		ADD_TYPE_VERT = 0,
		ADD_TYPE_HORZ = 1,
		ADD_TYPE_NONE = 2;

	private int m_type = VERT;
	private int m_addType = ADD_TYPE_NONE;

	public JDockablePanel(int type, int addType)
	{
		m_type = type;
		m_addType = addType;
		setLayout(new RowLayoutManager(m_type == HORZ ? 0 : 1));
		addContainerListener(this);
	}

	public void dock(Component comp, Component base, int location)
	{
		dock(comp, base, location, -1);
	}

	public void dock(Component comp, Component base, int location, int preferredSize)
	{
		// no base component, just add it
		if (base == null)
		{
			// With an add type set, comp is wrapped in a new panel of ADD_TYPE_NONE, so wrapping
			// goes one level deep. Here the inner weight is always 1 and preferredSize goes to the
			// outer constraints.
			if (getAddType() == ADD_TYPE_HORZ)
			{
				JDockablePanel bp = new JDockablePanel(JDockablePanel.HORZ, JDockablePanel.ADD_TYPE_NONE);
				bp.add(comp, new RowLayoutConstraints(
					0,
					1,
					false,
					false));
				comp = bp;
			}
			else if (getAddType() == ADD_TYPE_VERT)
			{
				JDockablePanel bp = new JDockablePanel(JDockablePanel.VERT, JDockablePanel.ADD_TYPE_NONE);
				bp.add(comp, new RowLayoutConstraints(
					0,
					1,
					false,
					false));
				comp = bp;
			}

			add(comp, new RowLayoutConstraints(
				0,
				preferredSize == -1 ? 1 : preferredSize,
				false,
				false));

			// added a new component, lets save it
			callTestsPanel();
			return;
		}

		// the direct child of this that holds the base
		Component aComponent = getComponent(base);
		int xy = ((RowLayoutManager)getLayout()).getConstraints(aComponent).xy;

		// Stays -1 and becomes the docked component's weight in this panel; in this path
		// preferredSize only reaches the inner wrapper's constraints.
		int newComponentSize = -1;

		// if we dock it right of this, then we add
		// it after its position and add the sizer after
		// dropping the old component to a higher spot
		if (location == RIGHT || location == BOTTOM)
		{
			// RIGHT and BOTTOM insert after the base; LEFT and TOP take the base's slot and push
			// the base two places up.
			xy++;
		}

		// layout them all, consider important ones as below this
		Component[] comps = getComponents();

		// is there nothing to change
		boolean xyAllHigher = true;
		// Both flags stay true only when the loop sees no children; then the component is added
		// alone with no sizer.
		boolean xyAllLower = true;

		for (int i = 0; i < comps.length; i++)
		{
			// get the constraints
			RowLayoutConstraints rlc = ((RowLayoutManager)getLayout()).getConstraints(comps[i]);

			// shift everything at or after xy by two places
			if (rlc.xy >= xy)
			{
				// Each docking takes two slots, one for the component and one for its sizer, so
				// everything from the insertion point on moves up by two. Example: base at 2
				// docked RIGHT gives xy 3; old 3 and 4 become 5 and 6, the sizer takes 3 and the
				// new component 4.
				rlc.xy += 2;
				((RowLayoutManager)getLayout()).addLayoutComponent(comps[i], rlc);
				xyAllLower = false;
			}
			else xyAllHigher = false;
		}

		if (getAddType() == ADD_TYPE_HORZ)
		{
			JDockablePanel bp = new JDockablePanel(JDockablePanel.HORZ, JDockablePanel.ADD_TYPE_NONE);
			bp.add(comp, new RowLayoutConstraints(
				0,
				preferredSize == -1 ? 1 : preferredSize,
				false,
				false));
			comp = bp;
		}
		else if (getAddType() == ADD_TYPE_VERT)
		{
			JDockablePanel bp = new JDockablePanel(JDockablePanel.VERT, JDockablePanel.ADD_TYPE_NONE);
			bp.add(comp, new RowLayoutConstraints(
				0,
				preferredSize == -1 ? 1 : preferredSize,
				false,
				false));
			comp = bp;
		}

		// nothing else to separate it from
		if (xyAllLower && xyAllHigher)
		{
			// add it
			add(comp, new RowLayoutConstraints(
				xy,
				1,
				false,
				false));
		}
		else
		{
			// highest order first if it is on a border, otherwise the opposite
			if (location == LEFT || location == TOP)
			{
				// add it
				add(comp, new RowLayoutConstraints(
					xy,
					newComponentSize,
					false,
					false));

				// add a sizer between the new component and the one after it
				// always a specific weight of 1
				add(
					new Sizer(getType() == HORZ ? Sizer.TYPE_HORZ : Sizer.TYPE_VERT),
					new RowLayoutConstraints(
						xy + 1,
						1,
						false,
						true));
			}
			else
			{
				// add it
				add(comp, new RowLayoutConstraints(
					xy + 1,
					newComponentSize,
					false,
					false));

				// add a sizer between the center and the new component
				// always a specific weight of 1
				add(
					new Sizer(getType() == HORZ ? Sizer.TYPE_HORZ : Sizer.TYPE_VERT),
					new RowLayoutConstraints(
						xy,
						1,
						false,
						true));
			}
		}

		// reorder them, the important ones to the left
		Component[] comp2 = ((RowLayoutManager)getLayout()).order(getComponents());

		// set the xy's
		for (int i = 0; i < comp2.length; i++)
		{
			// get constraints to keep other settings intact while we change the xy
			RowLayoutConstraints rlc = ((RowLayoutManager)getLayout()).getConstraints(comp2[i]);

			// modify xy
			rlc.xy = i;

			// set constraints
			((RowLayoutManager)getLayout()).addLayoutComponent(comp2[i], rlc);
		}

		// The loop above renumbered xy to 0..n-1 with no gaps, so content and sizers alternate and
		// neighbouring content components sit exactly two apart, which allowAdd relies on.
		validate();

		// added a new component, lets save it
		callTestsPanel();
	}

	private void callTestsPanel()
	{
		// get the parent tests panel
		TestsPanel tp = getTestsPanelParent();

		// Outside a TestsPanel docking still happens but nothing is saved.
		if (tp == null) return;

		// save the layout
		tp.saveLayout();
	}

	private TestsPanel getTestsPanelParent()
	{
		Component comp = this;

		while (true)
		{
			// get parent
			comp = comp.getParent();

			// null means we didn't find it
			if (comp == null) return null;

			// if it is a tests panel then we can finish
			if (comp instanceof TestsPanel) return (TestsPanel)comp;
		}
	}

	private int getAddType()
	{
		return m_addType;
	}

	// implements container listener
	public void componentAdded(ContainerEvent ce)
	{
	}

	public void componentRemoved(ContainerEvent ce)
	{
		// if we removed all the components then remove this
		if (getComponents().length == 0)
		{
			// the top level panel directly in the tests panel stays
			if (getParent() instanceof TestsPanel)
			{
				// The panel directly inside the tests panel is kept even when empty and only
				// repaints.
				this.repaint();
				return;
			}

			// An emptied nested panel removes itself; that removal fires the parent's
			// componentRemoved, so empty panels and the sizers they leave are pruned level by
			// level.
			Container parent = getParent();
			parent.remove(this);
			parent.validate();
			return;
		}

		Component comp[] = getComponents();

		// get ordered components
		comp = ((RowLayoutManager)getLayout()).order(comp);

		// flags
		boolean prevIsSizer = false;
		boolean isSizer;

		// if the first one is now a sizer then remove it
		// if the last one is now a sizer then remove it
		for (int i = 0; i < comp.length; i++)
		{
			Component c = comp[i];

			// check if it is a sizer
			isSizer = c instanceof Sizer;

			// if this component is the first one and a sizer then remove it
			if (i == 0 && isSizer)
			{
				// remove fires componentRemoved again, so one stray sizer goes per call and the
				// handler repeats until no sizer is first, last or next to another sizer.
				remove(c);
				return;
			}

			// if this component is the last one and a sizer then remove it
			if (i + 1 == comp.length && isSizer)
			{
				remove(c);
				return;
			}

			// if this component is a sizer and so was the previous then remove it
			if (isSizer && prevIsSizer)
			{
				remove(c);
				return;
			}

			prevIsSizer = isSizer;
		}
	}

	// Get the component that is a child of this
	// all the way down the hierarchy
	private Component getComponent(Component comp)
	{
		if (comp == null) return null;

		Component[] comps = getComponents();

		for (int i = 0; i < comps.length; i++)
		{
			if (comps[i] == comp) return comps[i];
		}

		// Walks up comp's parents until one is a direct child of this; returns null when comp is
		// not inside this panel.
		return getComponent(comp.getParent());
	}

	private JDockablePanel getFirstDockableParent(Component comp)
	{
		if (comp == null) return null;
		// comp itself counts when it is a dockable panel.
		if (comp instanceof JDockablePanel) return (JDockablePanel)comp;
		else return getFirstDockableParent(comp.getParent());
	}

	public boolean allowAdd(JDockPanel from, JDockPanel to, int location)
	{
		// see if allow add
		Component comp = getComponent(from);
		// A source outside this panel is never restricted.
		if (comp == null) return true;

		Component comp2 = null;

		// look for the parents that are JDockablePanels
		JDockablePanel p1 = getFirstDockableParent(from);
		// from lies inside this panel here, so the walk up from it reaches this at the latest and
		// p1 is never null.
		JDockablePanel p2 = getFirstDockableParent(to);

		// get the component that the mouse is on (below)
		comp2 = getComponent(to);

		// if we're dragging within this panel
		if (to == from)
		{
			// get it's xy coord, if it is to the right or left of
			// to, then don't allow, similar comments for up or down
			if (m_type == JDockablePanel.HORZ)
			{
				// In a horizontal panel, dropping onto itself left or right is refused; top and
				// bottom are allowed.
				if (
					location == RIGHT ||
					location == LEFT) return false;
			}
			else if (m_type == JDockablePanel.VERT)
			{
				// In a vertical panel, docking above or below itself is refused when its nearest
				// dockable panel is this one or holds only it.
				if (location == BOTTOM)
				{
					// only the first one is pointless
					return p1 == this || p1.getChildCount() == 1 ? false : true;
				}
				if (location == TOP)
				{
					// only the first one is pointless
					return p1 == this || p1.getChildCount() == 1 ? false : true;
				}
			}

			return true;
		}
		// if it isn't at the root than we must check it's
		// location again the mouse position, if it is past
		// the location then check if the new drop will be
		// immediately to the right of the mouse, if that is
		// the case, then do it.
		if (m_type == JDockablePanel.HORZ)
		{
			// get it's xy coord, if it is to the right or left of
			// to, then don't allow, similar comments for up or down
			if (
				location == RIGHT ||
				location == LEFT)
			{
				// check if they are in the same parent dockable panel
				if (p1 == p2)
				{
					// Neighbours are two apart because a sizer sits between them. Docking RIGHT of
					// the component just before from, or LEFT of the one just after, leaves the
					// order unchanged, so it is refused.
					int xy1 = ((RowLayoutManager)p1.getLayout()).getConstraints(from).xy;
					int xy2 = ((RowLayoutManager)p1.getLayout()).getConstraints(to).xy;

					// right goes to larger number
					if (location == RIGHT && xy2 == xy1 - 2)
					{
						return false;
					}

					// left goes to smaller number
					if (location == LEFT && xy2 == xy1 + 2)
					{
						return false;
					}
				}
			}
		}
		else if (m_type == JDockablePanel.VERT)
		{
			// get it's xy coord, if it is to the right or left of
			// to, then don't allow, similar comments for up or down
			if (
				location == BOTTOM ||
				location == TOP)
			{
				if (p1 != p2)
				{
					// Positions are of the direct children holding from and to. A source panel
					// with more than one child is always allowed; otherwise a drop two slots away
					// in the given direction is refused.
					int xy1 = ((RowLayoutManager)getLayout()).getConstraints(comp).xy;
					int xy2 = ((RowLayoutManager)getLayout()).getConstraints(comp2).xy;

					// always allowed when the source panel has more than one child
					if (p1.getChildCount() > 1) return true;

					// top, target two places after
					if (location == TOP && xy2 == xy1 + 2)
					{
						return false;
					}

					// bottom, target two places before
					if (location == BOTTOM && xy2 == xy1 - 2)
					{
						return false;
					}
				}
			}
		}

		return true;
	}

	public boolean allowAdd()
	{
		return true;
	}

	public int getChildCount()
	{
		return getComponentCount();
	}

	public int getType()
	{
		return m_type;
	}

	/**
	 * Bar between two docked components; dragging moves size from one side to the other and
	 * releasing saves the tests panel's layout.
	 */
	public static class Sizer extends JPanel implements AWTEventListener,
		MouseListener, MouseMotionListener
	{
		/**
		 * Minimum pointer offset in pixels; 1 means any movement resizes.
		 */
		private static final int DRAG = 1;

		public static final int
			TYPE_VERT = 0,
			TYPE_HORZ = 1;

		private int m_type = TYPE_VERT;
		private int m_cursor = 0;

		public Sizer(int type)
		{
			// set type
			m_type = type;

			// determine cursor
			m_cursor = m_type == TYPE_VERT ? Cursor.N_RESIZE_CURSOR : Cursor.E_RESIZE_CURSOR;

			// add mouse listeners
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		private void resize(int resizeBy)
		{
			// no resize, no change
			if (resizeBy == 0) return;

			// get constraints
			RowLayoutConstraints rlc = ((RowLayoutManager)getParent().getLayout()).getConstraints(this);

			// check if type is horz
			boolean isHorz = m_type == TYPE_HORZ;

			// get all the components on the left and right
			Component[] compLeftCompsAll = getComponentsAfter(rlc.xy, false, false, isHorz);
			// Positive resizeBy shrinks the components before the sizer by resizeBy in total and
			// grows those after; negative does the reverse.
			Component[] compRightCompsAll = getComponentsAfter(rlc.xy, true, false, isHorz);

			// nothing to do if no components
			if (compLeftCompsAll.length == 0 || compRightCompsAll.length == 0) return;

			// get the weighted components on the left and right
			Component[] compLeftWeightedComps = getComponentsAfter(rlc.xy, false, true, isHorz);
			Component[] compRightWeightedComps = getComponentsAfter(rlc.xy, true, true, isHorz);

			// if adding to the left then add to the left
			if (resizeBy > 0)
			{
				// if the left has no weighted components then do nothing
				if (compLeftWeightedComps.length > 0)
				{
					// The shrinking side must hold a weighted component or nothing changes.
					// Unweighted components on both sides are still resized and get a weight from
					// their size.
					resizeComponents(compLeftCompsAll, -resizeBy, isHorz);
					resizeComponents(compRightCompsAll, resizeBy, isHorz);
				}
			}
			// if adding to the right then add to the right
			else
			{
				// if the right has no weighted components then do nothing
				if (compRightWeightedComps.length > 0)
				{
					resizeComponents(compRightCompsAll, resizeBy, isHorz);
					resizeComponents(compLeftCompsAll, -resizeBy, isHorz);
				}
			}

			// validate the parent
			getParent().invalidate();
			getParent().validate();
		}

		private void resizeComponents(Component[] comps, int resizeBy, boolean isHorz)
		{
			if (comps.length == 0) return;

			// set the preferred size of all components
			int division = resizeBy / comps.length;
			// Integer division truncates toward zero; the remainder is spread one pixel at a time
			// from the first component. Example: -7 over 3 gives -2 each, remainder -1, so sizes
			// change by -3, -2, -2.
			for (int i = 0; i < comps.length; i++)
			{
				// resize an individual component
				resize(comps[i], division, isHorz);
			}

			// see what is left after the division
			int remainder = resizeBy - (division * comps.length);
			if (remainder != 0)
			{
				// get the positive version
				int testArg = remainder;
				boolean positive = true;
				if (testArg < 0)
				{
					testArg = -testArg;
					positive = false;
				}

				// add or subtract 1 to some of the components
				for (int i = 0; i < testArg; i++)
				{
					resize(comps[i], positive ? 1 : -1, isHorz);
				}
			}
		}

		// resize an individual component
		private void resize(Component comp, int size, boolean isHorz)
		{
			// create new dimension
			Dimension newDim = new Dimension(
				comp.getSize().width + (isHorz ? size : 0),
				comp.getSize().height + (isHorz ? 0 : size));

			// they will fit with new weight
			RowLayoutConstraints rlc = ((RowLayoutManager)getParent().getLayout()).getConstraints(comp);
			// The weight becomes the component's new pixel length along the axis, floored at 0, so
			// after a drag weights follow actual sizes.
			rlc.weight = isHorz ? newDim.width : newDim.height;

			// minimum of 0
			rlc.weight = rlc.weight < 0 ? 0 : rlc.weight;

			// set the constraint
			((RowLayoutManager)getParent().getLayout()).addLayoutComponent(comp, rlc);
		}

		// Get all components that are after or before
		// a component that has the xy equal to xy
		private Component[] getComponentsAfter(
			int xy,
			boolean after,
			boolean onlyIncluded,
			boolean isHorz)
		{
			// get all the components
			Component[] comps = getParent().getComponents();

			// a place to store the components
			Vector vAfterComps = new Vector();

			// check all components
			for (int i = 0; i < comps.length; i++)
			{
				// get the constraints for this component
				RowLayoutConstraints rlc = ((RowLayoutManager)getParent().getLayout()).getConstraints(comps[i]);

				// if this component if after then we
				// add it to the first list
				if (rlc.xy > xy && after)
				{
					// if we only want weighted components
					// and this is not then don't add
					if (onlyIncluded && rlc.weight == 0) continue;

					// if it is a sizer then don't add it either
					if (comps[i] instanceof Sizer) continue;

					// check if there is nothing to resize
					if (allMin(comps[i])) continue;

					// add it to the list
					vAfterComps.addElement(comps[i]);
				}
				else if (rlc.xy < xy && !after)
				{
					// if we only want weighted components
					// and this is not then don't add
					if (onlyIncluded && rlc.weight == 0) continue;

					// if it is a sizer then don't add it either
					if (comps[i] instanceof Sizer) continue;

					// check if there is nothing to resize
					if (allMin(comps[i])) continue;

					// add it to the list
					vAfterComps.addElement(comps[i]);
				}
			}

			// Holds components strictly before or after xy, leaving out the sizer itself, other
			// sizers, and dockable panels whose dock panels are all minimized.
			if (vAfterComps.size() == 0) return new Component[0];

			// convert to array
			Component[] returnVal = (Component[])MiscUtil.vectorToArray(vAfterComps, Component.class);

			// return component array
			return returnVal;
		}

		/**
		 * Also true for a dockable panel with no JDockPanel children, including an empty one, so
		 * such panels are never resized.
		 */
		private boolean allMin(Component comp)
		{
			// check if there is no resize
			if (!(comp instanceof JDockablePanel)) return false;

			// get the components
			Component[] comps = ((JDockablePanel)comp).getComponents();

			// if all of them are JDockPanel's
			// and they are all minimized then
			// return true
			for (int i = 0; i < comps.length; i++)
			{
				// if not minimized and it is a dock panel then
				// return false
				if (
					comps[i] instanceof JDockPanel &&
					!((JDockPanel)comps[i]).isMinimized())
				{
					return false;
				}
			}

			return true;
		}

		private int getType()
		{
			return m_type;
		}

		// implement AWTEventListener
		public void eventDispatched(AWTEvent event)
		{
		}

		// implement MouseListener
		public void mouseEntered(MouseEvent event)
		{
			setCursor(new Cursor(m_cursor));
		}

		// implement MouseListener
		public void mouseExited(MouseEvent event)
		{
		}

		// implement MouseListener
		public void mousePressed(MouseEvent event)
		{
		}

		// implement MouseListener
		public void mouseReleased(MouseEvent event)
		{
			// save the layout of the parent tests panel
			getTestsPanelParent().saveLayout();
		}

		private TestsPanel getTestsPanelParent()
		{
			Component comp = this;

			while (true)
			{
				// get parent
				comp = comp.getParent();

				// null means we didn't find it
				if (comp == null) return null;

				// if it is a tests panel then we can finish
				if (comp instanceof TestsPanel) return (TestsPanel)comp;
			}
		}

		// implement MouseListener
		public void mouseClicked(MouseEvent e)
		{
		}

		// implement MouseMotionListener
		public void mouseDragged(MouseEvent event)
		{
			// pointer position relative to the sizer
			int dx = event.getPoint().x;
			int dy = event.getPoint().y;

			if (Math.abs(dy) >= DRAG && getType() == TYPE_VERT)
			{
				// The event point is relative to the sizer, so dragging up 5 pixels gives dy -5
				// and resizeBy 5: components above shrink by 5 in total and those below grow by 5.
				resize(-dy);
			}
			else if (Math.abs(dx) >= DRAG && getType() == TYPE_HORZ)
			{
				resize(-dx);
			}

			setCursor(new Cursor(m_cursor));
		}

		// implement MouseMotionListener
		public void mouseMoved(MouseEvent event)
		{
		}

		@Override
		public Dimension preferredSize()
		{
			// Fixed 3-pixel bar; the minimum equals the preferred size.
			return new Dimension(3, 3);
		}

		@Override
		public Dimension minimumSize()
		{
			return preferredSize();
		}
	}
}
