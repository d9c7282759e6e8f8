/*
 * Describes a table column by its display and internal names, a visibility flag, and a width kept
 * between 10 and 500. A default width is used when 0 is requested.
 */
package torberel;

public class Col
{
	// data
	private static final int MINWIDTH = 10;
	private static final int MAXWIDTH = 500;

	private int m_width;
	private int m_defwidth;
    private boolean m_bShow;

    String displayName;
    String name;

    public Col()
	{
    }

    public Col(String displayName, String name, int width)
	{
        // Uses the given width as both the current and the default width.
        this(displayName, name, width, width);
    }

    public Col(String displayName, String name, int width, int defWidth)
	{
        this.displayName = displayName;
        this.name = name;
        m_width = width;
        m_defwidth = defWidth;
        m_bShow = true;
    }
    
    public final int getWidth()
	{
        return m_width;
    }

    public boolean isMinWidth()
	{
    	if(m_width == MINWIDTH)
		    return true;
	    return false;
	}
	
    public boolean isShowing()
	{
    	return m_bShow;
    }

    public int setWidth(int width)
	{
        // A width of 0 restores the default, and the result is then clamped, e.g. 700 becomes 500
        // and 3 becomes 10. The stored value is returned so callers see the clamped width.
        m_width = Math.max(Math.min((width == 0) ? m_defwidth:width, MAXWIDTH), MINWIDTH);
        return m_width;
    }

    public void show(boolean bShow)
	{
        m_bShow = bShow;
    }

    public String toString()
	{
        return new StringBuilder("Width : ")
			.append(m_width)
			.append("\nDef. Width : ")
			.append(m_defwidth)
			.append("\nShowing : ")
			.append(m_bShow)
			.append("\nDisplay name : ")
			.append(displayName)
			.append("\nName : ")
			.append(name)
			.toString();
    }
}
