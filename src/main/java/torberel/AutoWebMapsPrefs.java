/*
 * Builds a preferences panel for web map options: a section of checkboxes, a map chooser and a max
 * zoom field. The constructor loads every control from Settings and lays the controls out once.
 * performOkay copies the control states back into Settings, and the owning dialog must call it for
 * edits to take effect. Nothing is written while the user edits.
 */
package torberel;

import com.pelvetro.sun.awt.MouseTrackPanel;
import com.pelvetro.sun.awt.SectionPanel;

import java.awt.Color;
import java.awt.GridBagLayout;
import java.util.Enumeration;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class AutoWebMapsPrefs extends MouseTrackPanel {

	private JCheckBox		iAllowDetach=new JCheckBox(ResourceStrings.getString("awSecPrefs#1")) ;
	private JCheckBox 		iAllowOnlyLocalTrace= new JCheckBox(ResourceStrings.getString("awSecPrefs#2"));
	private JCheckBox		iAllowWhois= new JCheckBox(ResourceStrings.getString("awSecPrefs#13"));
	private JTextField		iMaxZoom=new JTextField();
	private JCheckBox		iSimple=new JCheckBox(ResourceStrings.getString("awMapPrefs#10"));
	private JCheckBox		iShowDetails=new JCheckBox(ResourceStrings.getString("awMapPrefs#11"));
	private JComboBox		iMap=new JComboBox();


	public AutoWebMapsPrefs() {
		super();
		initialize();
		}

	/**
	 * Sub-panel placed on row 6 of the section, with the max zoom label in column 0 and its text
	 * field in column 1.
	 */
	private MouseTrackPanel getMiscPanel() {
		MouseTrackPanel p= new MouseTrackPanel();
		p.setLayout(new GridBagLayout());
		UiUtil.addComponent(p,new JLabel(ResourceStrings.getString("awMapPrefs#6")),0,2,"");
		UiUtil.addComponent(p,iMaxZoom,1,2,"x1f1l10" );
		return p;
		}

		private JPanel getGUIPanel() {
		JPanel q= new MouseTrackPanel();
		q.setLayout(new GridBagLayout());
		UiUtil.addComponent(q,iSimple,0,0,"a4x2w2");
		UiUtil.addComponent(q,iShowDetails,0,1,"a4x2w2");
		UiUtil.addComponent(q,iAllowOnlyLocalTrace,0,2,"a4x2w2");
		UiUtil.addComponent(q,iAllowDetach,0,3,"a4x2w2");
		UiUtil.addComponent(q,iAllowWhois,0,4,"a4x2w2");

		UiUtil.addComponent(q,new JLabel(ResourceStrings.getString("awMapPrefs#16")),0,5,"a4");
		UiUtil.addComponent(q,iMap,1,5,"a4x2");
		UiUtil.addComponent(q,getMiscPanel(),0,6,"a4x2t5w2");
		// The grid is wrapped in a titled SectionPanel, so the caller receives the section rather
		// than the bare grid.
		return new SectionPanel(ResourceStrings.getString("awMapPrefs#14"),q);
	}

	public String getTabName() {
		return ResourceStrings.getString("awMapPrefs#1")+ResourceStrings.getString("awMapPrefs#15");
		}

	private void initialize() {
		setBackground(Boot.panelBackground);
		iMaxZoom.setText(Settings.getWebMaxMapZoom()+"");
		iMaxZoom.setBackground(Color.white);
		iSimple.setSelected(Settings.getWebSimpleMode());
		iShowDetails.setSelected(Settings.getWebShowDetails());
		iAllowWhois.setSelected(Settings.getWebAllowClientWhois());
		iAllowDetach.setSelected(Settings.getWebAllowAppletDetach());
		iAllowOnlyLocalTrace.setSelected(Settings.getWebClientTraceOnly());
		// The trace-only box still shows its stored value, but the user can change it only when
		// Boot reports feature 16 available; performOkay writes its state either way.
		iAllowOnlyLocalTrace.setEnabled(Boot.isFeatureAvailable(16));
		Enumeration e= MapSpecRegistry.keys();
		String currentId= Settings.getWebMapId();
		String currentIdDesc=null;
		// Fills the combo with each registered map's name and remembers the name whose id equals
		// the stored map id. If none matches, currentIdDesc stays null and the combo keeps the
		// selection Swing gives to the first item added.
		while (e.hasMoreElements()) {
			String id= (String) e.nextElement();
			MapSpec s= MapSpecRegistry.get(id);
			if (currentId.equals(s.id))
				currentIdDesc= s.name;
			iMap.addItem(s.name);
			}
		if (currentIdDesc!=null) iMap.setSelectedItem(currentIdDesc);
		setLayout(new GridBagLayout());
		UiUtil.addComponent(this,getGUIPanel(),0,0,"x1f1b20t10");
		UiUtil.addComponent(this,new JPanel(),0,3,"y1f2");

		setVisible(true);
		}

	public void performOkay() {
		Settings.setWebAllowAppletDetach(iAllowDetach.isSelected());
		Settings.setWebClientTraceOnly(iAllowOnlyLocalTrace.isSelected());
		Settings.setWebAllowClientWhois(iAllowWhois.isSelected());
		Settings.setWebShowDetails(iShowDetails.isSelected());
		Settings.setWebSimpleMode(iSimple.isSelected());
		// A non-numeric zoom such as "abc" makes parseInt throw; the exception is ignored, so the
		// stored zoom stays as it was.
		try {Settings.setWebMaxMapZoom(Integer.parseInt(iMaxZoom.getText()));} catch (Exception e) {};
		try {
			// The combo holds display names, since initialize added s.name. Any exception from the
			// lookup or from reading s.id is ignored, and the stored map id then stays unchanged.
			MapSpec s=  MapSpecRegistry.get((String)iMap.getSelectedItem());
			Settings.setWebMapId(s.id);
		} catch (Exception e) {};
		}

	}
