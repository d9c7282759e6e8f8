/*
 * A panel that shows one packet-loss run as a single text label, built the first time setListItem
 * is called.
 */
package torberel;

import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ListItemPanel extends JPanel {
	
	private PacketLossRun listItem;
	private boolean built = false;
	
	public ListItemPanel(RouteTest descriptor) {
		super();
		setLayout(new GridBagLayout());
	}
	
	private void buildLabel() {
		// The flag makes later calls keep the first label, so a new item replaces the field but
		// not the text shown.
		if (built) {
			return;
		}
		else {
			built = true;
		}
		JLabel label = new JLabel((String) listItem.getListItem());
		UiUtil.addComponent(this, label, 0, 0, "x1y1f3");
	}
	
	public void setListItem(PacketLossRun object) {
		listItem = object;
		buildLabel();
	}
}
