package torberel;

import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Header of the tab of one TestsPanel: the test's target (name, IP or both, as set in the
 * tab popup) and a close button.
 */
@SuppressWarnings("serial")
final class AppPanel$TabComponent extends JPanel
{
	/** Label fonts: large, medium, small */
	static final Font[] FONTS = new Font[]
	{ new Font("Dialog", Font.BOLD, 14), new Font("Dialog", Font.BOLD, 12), new Font("Dialog", Font.PLAIN, 10) };
	/** Most label widths: large, medium, small */
	static final int[] WIDTHS = new int[]
	{ 260, 170, 100 };

	final LicensedTestPanel panel;
	final TestsPanel tp;
	/** Text mode: "ip", "nm" or "ipnm" */
	String ipnm;
	int tabwd;
	private final JLabel label;

	AppPanel$TabComponent(LicensedTestPanel panel, TestsPanel tp)
	{
		super(new GridBagLayout());
		this.panel = panel;
		this.tp = tp;
		ipnm = Settings.getTabText();
		tabwd = WIDTHS[sizeIndex(Settings.getTabWidth())];
		setOpaque(false);

		label = new AppPanelTabComponentClosure4(this, "");
		label.setFont(FONTS[sizeIndex(Settings.getTabFontSize())]);
		label.addMouseListener(new AppPanelTabComponentClosure5(this, label));

		ViewSelectButton close = new ViewSelectButton(Boot.loadImage("close.gif"), 16, 16, ViewSelectButton.STYLE_NORMAL, null,
				ResourceStrings.getString("IDCLOSE"));
		close.setToolTipText(ResourceStrings.getString("IDCLOSE"));
		close.addActionListener(new AppPanelTabComponentClosure(this));

		UiUtil.addComponent(this, label, 0, 0, "x1f1");
		UiUtil.addComponent(this, close, 1, 0, "l4");

		AppPanel$TabComponent$ChildListener listener = new AppPanel$TabComponent$ChildListener(this);
		addMouseListener(listener);
		label.addMouseListener(listener);

		updateText();
	}

	/** Index in FONTS and WIDTHS of a size setting ("l", "m", "s") */
	static int sizeIndex(String size)
	{
		if ("l".equals(size)) //NOI18N
			return 0;
		if ("s".equals(size)) //NOI18N
			return 2;
		return 1;
	}

	String getText()
	{
		return label.getText();
	}

	void setTabFont(Font font)
	{
		label.setFont(font);
		revalidate();
	}

	void setTabWidth(int width)
	{
		tabwd = width;
		label.revalidate();
	}

	void setTabText(String mode)
	{
		ipnm = mode;
		updateText();
	}

	/**
	 * Shows the target as given, then looks up the name of an IP or the IP of a name; the
	 * replies put the text of the current mode.
	 */
	private void updateText()
	{
		TestRunner test = tp.getPrimaryTest();
		if (test == null)
			return;
		TestConfig config = test.useListItemNameOnly() ? null : test.getTestConfig();
		String url = config == null ? null : config.get(TestConfig.URL, (String) null);
		if (url == null)
		{
			label.setText(String.valueOf(test.getListItem()));
			return;
		}
		label.setText(url);
		if (IP.isIP(url))
			NameResolver.lookupNameAsync(url, new AppPanelTabComponentClosure2(this, label, url));
		else
			NameToIP.getFirstIP(url, new AppPanelTabComponentClosure3(this, label, url));
	}
}
