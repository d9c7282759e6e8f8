package torberel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Mouse listener on a tab header: its popup sets the size and the text mode of all tab headers.
 */
final class AppPanel$TabComponent$ChildListener extends MouseAdapter
{
	final AppPanel$TabComponent tab;

	AppPanel$TabComponent$ChildListener(AppPanel$TabComponent tab)
	{
		this.tab = tab;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (e.isPopupTrigger())
			showPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.isPopupTrigger())
			showPopup(e);
	}

	private void showPopup(MouseEvent e)
	{
		JPopupMenu menu = new JPopupMenu();
		AppPanelTabComponentClosure6 title = new AppPanelTabComponentClosure6(tab, new GridBagLayout());
		UiUtil.addComponent(title, new JLabel(ResourceStrings.getString("AppPanel#45")), 0, 0, "x1f1l4r4t2b2");
		menu.add(title);

		String size = Settings.getTabFontSize();
		ButtonGroup sizes = new ButtonGroup();
		add(menu, sizes, "AppPanel#46", "s".equals(size), new AppPanelTabComponentChildListenerClosure(this)); //NOI18N
		add(menu, sizes, "AppPanel#47", "m".equals(size), new AppPanelTabComponentChildListenerClosure2(this)); //NOI18N
		add(menu, sizes, "AppPanel#48", "l".equals(size), new AppPanelTabComponentChildListenerClosure3(this)); //NOI18N
		menu.addSeparator();

		String text = Settings.getTabText();
		ButtonGroup texts = new ButtonGroup();
		add(menu, texts, "AppPanel#49", "ipnm".equals(text), new AppPanelTabComponentChildListenerClosure4(this)); //NOI18N
		add(menu, texts, "AppPanel#50", "nm".equals(text), new AppPanelTabComponentChildListenerClosure5(this)); //NOI18N
		add(menu, texts, "AppPanel#51", "ip".equals(text), new AppPanelTabComponentChildListenerClosure6(this)); //NOI18N

		menu.show(e.getComponent(), e.getX(), e.getY());
	}

	private static void add(JPopupMenu menu, ButtonGroup group, String key, boolean selected, java.awt.event.ActionListener l)
	{
		JMenuItem item = new JRadioButtonMenuItem(ResourceStrings.getString(key), selected);
		group.add(item);
		item.addActionListener(l);
		menu.add(item);
	}

	void setFont(Font font)
	{
		AppPanel$TabComponent[] tabs = allTabs();
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTabFont(font);
	}

	void setWidth(int width)
	{
		AppPanel$TabComponent[] tabs = allTabs();
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTabWidth(width);
	}

	void setText(String mode)
	{
		AppPanel$TabComponent[] tabs = allTabs();
		for (int i = 0; i < tabs.length; i++)
			tabs[i].setTabText(mode);
	}

	/** The headers of all tabs of the panel (this one too, if it is no longer in a panel) */
	private AppPanel$TabComponent[] allTabs()
	{
		Vector v = new Vector();
		collect(tab.panel.tabsPanel, v);
		if (!v.contains(tab))
			v.addElement(tab);
		AppPanel$TabComponent[] out = new AppPanel$TabComponent[v.size()];
		v.copyInto(out);
		return out;
	}

	private static void collect(Container c, Vector v)
	{
		Component[] cc = c.getComponents();
		for (int i = 0; i < cc.length; i++)
		{
			if (cc[i] instanceof AppPanel$TabComponent)
				v.addElement(cc[i]);
			else if (cc[i] instanceof Container)
				collect((Container) cc[i], v);
		}
	}
}
