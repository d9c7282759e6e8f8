/*
 * A side panel of display options and one checkbox per data field, each next to a colour swatch,
 * grouped under group checkboxes. init builds the layout once. The single itemStateChanged handler
 * routes checkbox changes to the graph as draw-mode, visibility and min/max settings. It also
 * keeps each group checkbox consistent with its field checkboxes: turning a group off hides its
 * fields, and turning a field on re-selects its group. The arrays built in createPluginsPanel are
 * shared with that handler, so init must run before field or group events arrive.
 */
package torberel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class LineGraph$ControlPanel extends JPanel implements ItemListener
{

	/**
	 * Two graph references are kept: graph supplies strings and colours, while m_line supplies the
	 * data set and receives the drawing settings.
	 */
	public LineGraph$ControlPanel(LineGraph line, LineGraph linegraph)
	{
		m_resetX = new JButton("Reset time axis(X)");
		m_resetY = new JButton("Reset values axis(Y)");
		m_scrollLive = new JCheckBox("Auto-scroll with live data", true);
		m_drawPoints = new JCheckBox("Draw Points", true);
		m_drawMinMax = new JCheckBox("Draw Min/Max bars", false);
		m_scaleToView = new JCheckBox("Scale to view", false);
		graph = line;
		m_showLegend = new JCheckBox(line.getString("showlegend"), true);
		m_drawUnitSameScale = new JCheckBox("Draw matching units on same scale", true);
		optionsPane = new JPanel(new GridBagLayout());
		m_bInit = false;
		m_line = linegraph;
	}

	/**
	 * Guarded by m_bInit, so listeners are registered and components are added only on the first
	 * call.
	 */
	public void init()
	{
		if(m_bInit)
			return;
		m_bInit = true;
		setLayout(new GridBagLayout());
		m_drawPoints.addItemListener(this);
		m_drawMinMax.addItemListener(this);
		m_scaleToView.addItemListener(this);
		m_drawUnitSameScale.addItemListener(this);
		m_showLegend.addItemListener(new LineGraph$ControlPanel$1(this));
		m_resetX.addActionListener(new LineGraph$ControlPanel$2(this));
		m_resetY.addActionListener(new LineGraph$ControlPanel$3(this));
		JPanel jpanel = optionsPane;
		jpanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(LineGraph.COLOUR_LIGHT_BLUE), "Options"));
		UiUtil.addComponent(jpanel, m_scrollLive, 0, 2, "x1a4");
		UiUtil.addComponent(this, jpanel, 0, 0, "x1f1");
		JPanel jpanel1 = new JPanel(new GridBagLayout());
		jpanel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(LineGraph.COLOUR_LIGHT_BLUE), "Fields"));
		UiUtil.addComponent(jpanel1, createPluginsPanel(), 0, 0, "x1y1f3");
		UiUtil.addComponent(this, jpanel1, 0, 1, "x1y1f3");
		validate();
	}

	public boolean isScaleToView()
	{
		return m_scaleToView.isSelected();
	}

	public JScrollPane createPluginsPanel()
	{
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new GridBagLayout());
		String as[] = m_line.getDataSet().getFields();
		m_pluginFields = new JCheckBox[as.length];
		Vector vector = new Vector();
		for(int i = 0; i < as.length; i++)
		{
			m_pluginFields[i] = new JCheckBox(as[i], true);
			m_pluginFields[i].addItemListener(this);
			// Every field is placed under the same group label, so the group list holds one entry
			// when there is at least one field and none when there are no fields.
			Object obj = "Hops";
			if(!vector.contains(obj))
				vector.add(obj);
		}

		m_plugins = new JCheckBox[vector.size()];
		m_pluginCheckboxes = new JCheckBox[vector.size()][];
		m_colourFieldPane = new JPanel[m_pluginFields.length];
		Enumeration enumeration = vector.elements();
		for(int j = 0; j < m_plugins.length; j++)
			m_plugins[j] = new JCheckBox((enumeration.hasMoreElements() ? (String)enumeration.nextElement() : "??").toString(), true);

		int k = 0;
		for(int l = 0; l < m_plugins.length; l++)
		{
			m_plugins[l].addItemListener(this);
			m_plugins[l].setBackground(m_line.cbLight);
			int i1 = 0;
			// The label test passes for the group built above, so each field gets a row with its
			// colour swatch and checkbox, and k advances one row per field.
			for(int k1 = 0; k1 < m_pluginFields.length; k1++)
				if(m_plugins[l].getLabel().equals("Hops"))
				{
					m_colourFieldPane[k1] = new JPanel(new GridBagLayout());
					UiUtil.addComponent(m_colourFieldPane[k1], createColourPanel(graph.getColourFor(k1), k1), 0, 0, "l2");
					UiUtil.addComponent(m_colourFieldPane[k1], m_pluginFields[k1], 1, 0, "");
					UiUtil.addComponent(jpanel, m_colourFieldPane[k1], 0, k++, "x1a4");
					i1++;
				}

			// Holds the field checkboxes of group l, in field order; the group branch of
			// itemStateChanged relies on this.
			JCheckBox ajcheckbox[] = new JCheckBox[i1];
			int i2 = 0;
			for(int l1 = 0; l1 < m_pluginFields.length; l1++)
				if(m_plugins[l].getLabel().equals("Hops"))
					ajcheckbox[i2++] = m_pluginFields[l1];

			m_pluginCheckboxes[l] = ajcheckbox;
		}

		JPanel jpanel1 = new JPanel();
		// An empty filler panel in the last row takes up the leftover vertical space.
		UiUtil.addComponent(jpanel, jpanel1, 0, k++, "x1y1f3");
		int j1 = 0;
		// attach the panel briefly to the main panel to measure its preferred height
		jpanel.setVisible(false);
		if(Boot.mainPanel() != null)
			Boot.mainPanel().add(jpanel);
		int j2 = jpanel.getPreferredSize().height + 10;
		if(Boot.mainPanel() != null)
			Boot.mainPanel().remove(jpanel);
		jpanel.setVisible(true);
		JScrollPane jscrollpane = new JScrollPane(jpanel);
		jscrollpane.getVerticalScrollBar().setUnitIncrement(25);
		// For example, a preferred height of 180 sizes the scroll pane to 250×190; a height of 300
		// or more is capped at 250×300.
		if(jpanel.getPreferredSize().height < 300)
			jscrollpane.setSize(250, j2);
		else
			jscrollpane.setSize(250, 300);
		return jscrollpane;
	}

	/**
	 * Wraps the swatch that the mouse handler recolours in a fixed 15×15 panel with a blue
	 * background.
	 */
	private Component createColourPanel(Color color, int i)
	{
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new GridBagLayout());
		jpanel.setBackground(LineGraph.COLOUR_BLUE);
		JPanel jpanel1 = new JPanel();
		jpanel1.setBackground(color);
		jpanel1.setToolTipText(graph.getString("colourtooltip"));
		UiUtil.addComponent(jpanel, jpanel1, 0, 0, "x1y1f3l1t1r1b1");
		jpanel.setPreferredSize(new Dimension(15, 15));
		jpanel1.addMouseListener(new LineGraph$ControlPanel$4(this, color, i, jpanel1));
		return jpanel;
	}

	public void itemStateChanged(ItemEvent itemevent)
	{
		if(itemevent.getSource() == m_drawMinMax)
		{
			m_line.setDrawMinMax(m_drawMinMax.isSelected());
			return;
		}
		if(itemevent.getSource() == m_scaleToView)
		{
			m_line.repaint();
			return;
		}
		if(itemevent.getSource() == m_drawUnitSameScale)
		{
			m_line.repaint();
			return;
		}
		if(itemevent.getSource() == m_drawPoints)
		{
			m_line.setDrawPoints(m_drawPoints.isSelected());
			return;
		}
		// If the group is on and any of its fields is already on, nothing changes. Otherwise every
		// field is set to the group's state, and the handler is called directly for each field so
		// setShowMetric runs even when setSelected left the state unchanged.
		for(int i = 0; i < m_plugins.length; i++)
		{
			if(itemevent.getSource() != m_plugins[i])
				continue;
			JCheckBox ajcheckbox[] = m_pluginCheckboxes[i];
			for(int i1 = 0; i1 < ajcheckbox.length; i1++)
			{
				if(!m_plugins[i].isSelected() || !ajcheckbox[i1].isSelected())
					continue;
				return;
			}

			for(int j1 = 0; j1 < ajcheckbox.length; j1++)
			{
				ajcheckbox[j1].setSelected(m_plugins[i].isSelected());
				itemStateChanged(new ItemEvent(ajcheckbox[j1], 0, null, 0));
			}

			validate();
			return;
		}

		// Shows or hides metric j to match its checkbox.
		for(int j = 0; j < m_pluginFields.length; j++)
			if(itemevent.getSource() == m_pluginFields[j])
				m_line.setShowMetric(j, m_pluginFields[j].isSelected());

		// Selecting a field re-selects its group if that group was off. The resulting group event
		// then finds a selected field and returns without touching the other fields.
		for(int k = 0; k < m_pluginCheckboxes.length; k++)
		{
			for(int l = 0; l < m_pluginCheckboxes[k].length; l++)
				if(itemevent.getSource() == m_pluginCheckboxes[k][l] && m_pluginCheckboxes[k][l].isSelected() && !m_plugins[k].isSelected())
					m_plugins[k].setSelected(true);

		}

	}

	private JButton m_resetX;
	private JButton m_resetY;
	JCheckBox m_scrollLive;
	JCheckBox m_drawPoints;
	private JCheckBox m_drawMinMax;
	JCheckBox m_scaleToView;
	JCheckBox m_showLegend;
	JCheckBox m_drawUnitSameScale;
	/**
	 * Indexed in step with m_plugins: row k holds the field checkboxes of group k.
	 */
	private JCheckBox m_pluginCheckboxes[][];
	private JCheckBox m_plugins[];
	private JCheckBox m_pluginFields[];
	/**
	 * One row panel per field, holding its swatch and checkbox.
	 */
	private JPanel m_colourFieldPane[];
	JPanel optionsPane;
	private LineGraph m_line;
	private boolean m_bInit;
	final LineGraph graph;


}
