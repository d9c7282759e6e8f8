package torberel;

import java.awt.Rectangle;

/**
 * Plain result of a hit test. The fields are public and rCol keeps the caller's Rectangle.
 */
public class ColHitInfo
{
	public int nRow;
	public int nCol;
	public boolean bHeader;
	public boolean bEdge;
	public Rectangle rCol;

	// ================================================================
	// C o n s t r u c t o r
	// ================================================================
	
	public ColHitInfo(int nRow, int nCol, boolean bHeader, boolean bEdge, Rectangle rCol)
	{
		this.nRow = nRow;
		this.nCol = nCol;
		this.bHeader = bHeader;
		this.bEdge = bEdge;
		this.rCol = rCol;
	}
}
