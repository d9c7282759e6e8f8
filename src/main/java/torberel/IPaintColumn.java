/*
 * Painting callbacks: one draws an address and name at a position, one a summary.
 */
package torberel;

import java.awt.Graphics;

public interface IPaintColumn {
	void paintColumn(Graphics g,String ip,String name,int cx,int cy,Object parm4);
	int paintSummary(Graphics g,Object context,int cx,int cy,int fw);
}
