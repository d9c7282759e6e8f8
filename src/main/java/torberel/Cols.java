/*
 * Lays out and paints a table of trace route data in columns, and maps mouse positions back to
 * table cells. Columns are held in a full list; bind() copies the ones flagged as showing into a
 * second list, and all layout methods use only that list. Column widths are stored in their own
 * units and scaled to the parent width given to doResized, with an NEX-pixel gap per column.
 * drawTable can be called with a null Graphics to measure the table height without painting, and a
 * two-point cell selection made by dragging is shaded behind the data.
 */
package torberel;

import com.pelvetro.awt.PrintFrame;
import com.pelvetro.util.MiscUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Vector;

public class Cols {
    private static final Color g_cHeader = new Color((0x99 << 16) |
            (0xCC << 8) |
            0xCC);
    /**
     * Pixel gap added per column, and the extra height given to the header and to the first hop
     * row.
     */
    private static final int NEX = 5;
    /**
     * Every known column, shown or not; findCol and bind read this list.
     */
    private Vector m_cols = new Vector();
    /**
     * Showing columns only, in order; it changes only when bind() runs, and column indexes in
     * every other method refer to it.
     */
    private Vector m_show = new Vector();
    private int m_parentWidth;
    /**
     * Selection anchor cells as (column, row); _pt1 is where the drag began and _pt2 where it is
     * now.
     */
    private Point _pt1 = null;
    private Point _pt2 = null;

    public void doResized(int pixWidth) {
        m_parentWidth = pixWidth;
    }

    public void add(Col col) {
        m_cols.addElement(col);
    }

    /**
     * Matches either the display name or the internal name and returns the first match in list
     * order, or null when none matches.
     */
    public Col findCol(String name) {
        Vector cols = getAllCols();
        int nMax = cols.size();
        for (int i = 0; i < nMax; i++) {
            Col col = (Col) cols.elementAt(i);
            if (col.displayName.equals(name) || col.name.equals(name)) {
                return col;
            }
        }
        return null;
    }

    /**
     * Saves the layout of all columns and rebuilds the showing list in one pass. For column "a" of
     * width 50 that is shown and "b" of width 30 that is hidden, it stores "a-50-Y;b-30-N" and
     * leaves only "a" showing.
     */
    public synchronized void bind() {
        Vector v = new Vector();
        String s = "";
        for (int i = 0; i < m_cols.size(); i++) {
            Col col = (Col) m_cols.elementAt(i);
            boolean b = col.isShowing();
            s = s + ((s.length() > 0) ? ";" : "") + col.name + "-" +
                    col.getWidth() + "-" + (b ? "Y" : "N");
            if (b) {
                v.addElement(col);
            }
        }
        Settings.setAppColumns(s);
        m_show = v;
    }

    /**
     * Replaces the full list only; the showing list keeps its old columns until bind() runs again.
     */
    public void changeCols(Vector v) {
        m_cols = v;
    }

    public Col colAt(int nIndex) {
        return (Col) m_show.elementAt(nIndex);
    }

    /**
     * Gives the pixel width of showing columns nStartCol up to but not including nEndCol. The
     * combined width of all showing columns is scaled to fit the space left after borders and
     * gaps. With a parent width of 505 and 4 columns, nAvail is 504 - 2 - 20 - 2 = 480; if the
     * widths total 240, a column of width 60 comes out at 120 pixels.
     */
    public int colsize(int nStartCol, int nEndCol) {
        int nAvail = (m_parentWidth - 1) - 2 -
                (getMaxCols() * NEX) - 2;
        int nTotalWidth = getTotalWidth(false);
        nStartCol = Math.max(nStartCol, 0);
        nEndCol = Math.min(nEndCol, getMaxCols());

        int nx = 0;
        for (int j = nStartCol; j < nEndCol; ++j) {
            nx += colAt(j).getWidth();
        }
        return (int) (nx * ((double) nAvail / nTotalWidth));
    }

    /**
     * Paints the table and returns its total height. With a null Graphics nothing is drawn and
     * 12/10 pixel text metrics are used, so callers can size the table first. Layers go in this
     * order: hop row backgrounds, selection shading, summary rows, column headers and bodies,
     * header band, header names, grid lines.
     */
    public synchronized int drawTable(IPaintColumn column, Graphics g,
            int nRows, TraceRoute route, boolean bShowMinMaxAve,
            String hotColName, int yOffset) {
        FontMetrics fm = (g != null) ? g.getFontMetrics() : null;
        int nTextHeight = fm != null ? fm.getHeight() : 12;
        int nTextAscent = fm != null ? fm.getAscent() : 10;
        int y = nRows;
        int nOff = 2;
        int nMaxCols = getMaxCols();
        int nWidth = colsize(0, nMaxCols) + (nMaxCols * NEX);
        // Header row plus data rows plus gaps; with 3 rows and 12-pixel text that is 4*12 + 2*5 =
        // 58, and with no rows it is 12 + 5 = 17.
        int heightOfTable = (y + 1) * nTextHeight +
                ((y >= 1 ? 2 : 1) * NEX);
        // table height including any summary rows
        int heightWithSummary = heightOfTable;
        int heightOfHeader = nTextHeight + NEX;

        boolean bPrinter = (g == null) ? false : PrintFrame.isPrinter(g);
        if (g != null) {
            TraceRouteHop[] hops = (route == null) ?
                    null : route.getTerminatedHopsData();
            int nEx;

            for (int i = 0; hops != null && i < hops.length; ++i) {
                // Only the first hop row is stretched NEX pixels upward, so it meets the bottom of
                // the header.
                nEx = (i == 0) ? NEX : 0;
                // 1 for width below
                Color c = HopRating.getMsColourFor(hops[i]);
                MiscUtil.fillVerticalGradient(g, 1 + nOff,
                        (nOff + (nTextHeight + 10) + (i * nTextHeight) + 1) - nEx,
                        nWidth - 2, (nTextHeight - 1) + nEx,
                        lighter(c), c);
                g.setColor(new Color((0xAD << 16) |
                        (0xC7 << 8) |
                        0xEF));
                g.drawRect(nOff, nOff + (nTextHeight + 10) + (i * nTextHeight) - nEx,
                        nWidth, nTextHeight + nEx);

            }

            Point[] selData = getSelectionPoints();
            if (selData != null) {
                Point pt1 = selData[0], pt2 = selData[1];
                g.setColor(Color.lightGray);
                // Top of the first data row, just below the header.
                int yc = nOff + nTextHeight + 10;
                // The selection's second point is exclusive, so the shaded rectangle covers whole
                // cells from pt1 through the cell before pt2.
                int x1 = nOff + colsize(0, pt1.x) + (NEX * pt1.x);
                int x2 = nOff + colsize(0, pt2.x) + (NEX * pt2.x);
                int y1 = yc + (pt1.y * nTextHeight);
                int y2 = yc + (pt2.y * nTextHeight);
                g.fillRect(x1, y1, x2 - x1, y2 - y1);
            }

            g.setColor(Color.black);
            // This first call passes no Graphics; its result is used as the number of summary
            // rows, and the space and background for them are laid out before the call that paints
            // them.
            int nRowaddon = column.paintSummary(null, route, nWidth, nOff,
                    heightOfTable + 3);
            if (nRowaddon > 0) {
                heightWithSummary = heightOfTable + (nTextHeight * nRowaddon);
                MiscUtil.fillVerticalGradient(g,
                        nOff, heightOfTable + 3,
                        nWidth, heightWithSummary - heightOfTable,
                        bPrinter ? Color.white : new Color((0xFF << 16) |
                        (0xFF << 8) |
                        0xE7),
                        bPrinter ? Color.white : new Color((0xFF << 16) |
                        (0xF1 << 8) |
                        0x94));
                g.setColor(new Color((0xAD << 16) |
                        (0xC7 << 8) |
                        0xEF));
                g.drawLine(nOff, nOff, nOff, nOff + heightWithSummary);
                g.drawLine(nOff + nWidth, nOff, nOff + nWidth, nOff + heightWithSummary);
                g.drawLine(nOff, nOff + heightWithSummary, nOff + nWidth, nOff + heightWithSummary);
                g.setColor(Color.black);
                column.paintSummary(g.create(nOff,
                        heightOfTable + 3,
                        nWidth,
                        heightWithSummary - heightOfTable), route, nWidth, nOff,
                        heightOfTable + 3);
            }
        }

        for (int i = 0; i < nMaxCols; ++i) {
            Col col = colAt(i);
            // dont bother printing these!
            if (g != null && col.isMinWidth()) {
                continue;
            }
            
            Rectangle rc = getColRect(nTextHeight, y, i);
            // Each column gets its own Graphics clipped to its x range. After its header is
            // written it is shifted down to the data top, so paintColumn draws from y = 0.
            Graphics gc = (g == null) ?
                    null : g.create(rc.x, 0, rc.width,
                            rc.height + rc.y);

            if (gc != null) {
                Color c1 = gc.getColor();
                // The hot column's name is underlined in blue.
                if (hotColName.equals(col.displayName)) {
                    gc.setColor(Color.blue);
                    gc.drawLine(0, 5 + nTextAscent + 1,
                            gc.getFontMetrics().stringWidth(col.displayName),
                            5 + nTextAscent + 1);
                }

                gc.drawString(col.displayName, 0, 5 + nTextAscent + yOffset);
                gc.setColor(c1);
                gc.translate(0, rc.y);
            }
            column.paintColumn(gc, col.name, col.displayName, i, rc.width, route);
        }

        if (g != null) {
            // The header band is painted after the column pass, so the names are written again on
            // top of it below.
            g.setColor(bPrinter ? Color.white : g_cHeader);
            MiscUtil.fillVerticalGradient(g,
                    nOff, yOffset, nWidth, heightOfHeader + nOff,
                    bPrinter ? Color.white : new Color((0xFF << 16) |
                    (0xFF << 8) |
                    0xE7),
                    bPrinter ? Color.white : new Color((0xFF << 16) |
                    (0xF1 << 8) |
                    0x94));

            g.setColor(Color.black);
            for (int i = 0; i < nMaxCols; ++i) {
                Col col = colAt(i);
                // don't bother printing these!
                if (col.isMinWidth()) {
                    continue;
                }
                Rectangle rc = getColRect(nTextHeight, y, i);
                Shape od = g.getClip();
                // The clip stops a long name from running into the next column; the previous clip
                // is put back afterwards.
                g.setClip(new Rectangle(rc.x, yOffset, rc.width, 10 + nTextHeight));
                g.drawString(col.displayName, rc.x, 5 + nTextAscent + yOffset);
                g.setClip(od);
               
            }
            g.setColor(new Color((0xAD << 16) |
                    (0xC7 << 8) |
                    0xEF));

            g.drawLine(nOff, nOff + yOffset, nOff + nWidth, nOff + yOffset);
            g.drawLine(nOff, nOff + heightOfHeader + yOffset, nOff + nWidth, nOff + heightOfHeader + yOffset);
            g.drawLine(nOff, nOff + yOffset, nOff, nOff + heightOfTable);
            g.drawLine(nOff + nWidth, nOff + yOffset, nOff + nWidth, nOff + heightOfTable);
            // Separators go only between columns, since the outer borders are drawn above.
            for (int i = 1; i < nMaxCols; ++i) {
                int nx = colsize(0, i) + (NEX * i);
                g.drawLine(nOff + nx, nOff + yOffset, nOff + nx, nOff + heightOfTable);
            }
        }

        return y = nOff + heightWithSummary;
    }

    private Color lighter(Color c) {
        return c.brighter();
    }

    public Vector getAllCols() {
        return m_cols;
    }

    /**
     * The column's x is the scaled width of the columns before it plus one gap for each column up
     * to and including itself. y is the data top, and the height covers nRows rows. For index 1
     * with colsize(0,1) = 120 this gives x = 130.
     */
    private Rectangle getColRect(int nTextHeight, int nRows, int nIndex) {
        return new Rectangle(
                colsize(0, nIndex) + ((nIndex + 1) * NEX), 2 + nTextHeight + 10,
                colsize(nIndex, nIndex + 1), nRows * nTextHeight);
    }

    /**
     * Finds the column whose body, trailing gap or header area holds (x, y), or returns null. The
     * row is the offset from the data top divided by the text height and clamped at 0. With
     * 12-pixel text, a data top at 24 and y = 50 this gives row 2. The flags record whether the
     * point lies above the data top and whether it lies in the gap right of the column.
     */
    public ColHitInfo getHitInfo(Graphics g, int x, int y, int nRows) {
        nRows = Math.max(nRows, 1);
        int nTextHeight = (g != null) ? g.getFontMetrics().getHeight() : 12;
        int nMaxCols = getMaxCols();
        for (int i = 0; i < nMaxCols; ++i) {
            Rectangle rc = getColRect(nTextHeight, nRows, i);
            if (x >= rc.x && (x - rc.x) < (rc.width + NEX) &&
                    (y >= (rc.y - (nTextHeight + 10))) &&
                    ((y - rc.y) < rc.height)) {
                return new ColHitInfo(Math.max(0,
                        (y - rc.y) / nTextHeight),
                        i, y < rc.y, x - rc.x - rc.width >= 0, rc);
            }
        }
        return null;
    }

    public int getMaxCols() {
        return m_show.size();
    }

    /**
     * With bIncludeNex, the 4 border pixels and one gap per column are added; colsize uses the
     * bare sum.
     */
    public int getTotalWidth(boolean bIncludeNex) {
        int nWidth = bIncludeNex ? 4 : 0;
        for (int i = 0; i < m_show.size(); ++i) {
            nWidth += colAt(i).getWidth() + (bIncludeNex ? NEX : 0);
        }
        return nWidth;
    }

    /**
     * The 2 matches the table's left offset in drawTable.
     */
    public int tableCenter() {
        return (2 + (pixWidth() / 2));
    }

    public int pixWidth() {
        int nMaxCols = getMaxCols();
        return colsize(0, nMaxCols) + (nMaxCols * NEX);
    }

    // a fn to allow mouse dragging selections of printout data
    public boolean doSelection(ColHitInfo info) {
        // The first hit after no selection sets both anchors to the same cell; later hits move
        // only the end point. Returns true only when the end cell changed, so callers can repaint
        // only then.
        boolean bRet = false;
        if (info != null) {
            if (_pt1 == null || _pt2 == null) {
                _pt1 = _pt2 = new Point(info.nCol, info.nRow);
            }
            Point ptNew = new Point(info.nCol, info.nRow);
            bRet = (_pt2.x != ptNew.x || _pt2.y != ptNew.y);
            _pt2 = ptNew;
        }
        return bRet;
    }

    /**
     * Returns whether there was a selection to clear.
     */
    public boolean selectNone() {
        boolean bRet = (_pt1 != null || _pt2 != null);
        _pt1 = _pt2 = null;
        return bRet;
    }

    /**
     * Returns the top-left cell and an exclusive bottom-right, or null with no selection; (3,5)
     * and (1,2) become (1,2) and (4,6).
     */
    public Point[] getSelectionPoints() {
        Point pt1 = _pt1, pt2 = _pt2;
        if (pt1 == null || pt2 == null) {
            return null;
        }

        // as they're mouse driven, they can be in t/l/b/r order
        int nx = Math.min(pt1.x, pt2.x),
                ny = Math.min(pt1.y, pt2.y);
        int ncx = Math.max(pt1.x, pt2.x) + 1,
                ncy = Math.max(pt1.y, pt2.y) + 1;
        return new Point[]{new Point(nx, ny), new Point(ncx, ncy)};
    }
}
