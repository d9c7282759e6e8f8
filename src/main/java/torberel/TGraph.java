/*
 * Stores a time with its minimum, maximum and scale, and gives them as comma-joined numbers or a
 * ten-character text bar.
 */
package torberel;

/**
 * Holds a time with its minimum, maximum and scale, and renders them as a
 * short text bar.
 */
public class TGraph
{
	private int m_ms;
	private int m_nMinMS;
	private int m_nMaxMS;
	private int m_nMaxMax;

	public TGraph(int ms, int nMinMS, int nMaxMS, int nMaxMax)
	{
		m_ms = ms;
		m_nMinMS = nMinMS;
		m_nMaxMS = nMaxMS;
		m_nMaxMax = nMaxMax;
	}

	public String toNumbers()
	{
		return m_ms + "," + m_nMinMS + "," + m_nMaxMS + "," + m_nMaxMax;
	}
	
	@Override
	public String toString()
	{
		try {
			char[] line = new char[10];
	
			int last = line.length - 1;
	
			for (int i = 0; i < line.length; i++) {
				line[i] = ' ';
			}
	
			// Each value maps to column value * 9 / m_nMaxMax; for example scale 100, min 20, max
			// 50, time 30 dashes columns 1 to 4 and puts x at 2: " -x--     ". A zero scale or an
			// out-of-range column throws, giving "".
			int nIntMin = m_nMinMS * last / m_nMaxMax;
			int nIntMax = m_nMaxMS * last / m_nMaxMax;
	
			for (int i = nIntMin; i <= nIntMax; i++) {
				line[i] = '-';
			}
	
			int nCur = m_ms * last / m_nMaxMax;
	
			line[nCur] = 'x';
	
			return new String(line);
		}
		catch (Exception e) {
			return "";
		}
	}
}
