/*
 * Parses an IPv4 block written as "address/bits", or a bare address taken as /32, and tests
 * addresses against it. The mask from mask() drives membership, the description and the block
 * size. bOk stays false if parsing throws.
 */
package torberel;

public class CIDR
{
	private long lNet;
	private int nBits;
	private boolean bOk;

	public CIDR(String str)
	{
		try
		{
			int pos = str.indexOf('/');

			lNet = IP.toNum((pos>0)?str.substring(0,pos):str,false);
			nBits = (pos>0)?Integer.parseInt(str.substring(pos+1)):32;
			// A /0 block is valid for any address. Otherwise the address must be nonzero and the
			// bit count must be 1 to 32.
			bOk = (nBits == 0) || ((lNet != 0) && (nBits >= 1) && (nBits <= 32));
		}
		catch(Exception e) {}
	}

	public String getDesc()
	{
		long mask = mask();
		long ln = lNet & mask;

		return (!bOk) ? "???":(nBits == 0) ? "any ip address":(nBits == 32) ? (IP.toIP(ln)):(IP.toIP(ln) + " - " + IP.toIP(ln + ~mask));
	}

	public boolean isIn(long ln)
	{
		long	mask = mask();	

		return (bOk) ? ((lNet & mask)==(ln & mask)):false;
	}

	public boolean isIn(String ip)
	{
		return isIn(IP.toNum(ip));
	}

	public long getStart()
	{
		return lNet;
	}

	public long getNum()
	{
		// Counts addresses from the host bits, e.g. /24 leaves 0xff in the low 32 bits of ~mask,
		// giving 256.
		return (~mask() & 0xffffffffL) + 1;
	}

	// ============================================
	// p r i v a t e
	// ============================================

	private final long mask()
	{
		// Shifts an all-ones int left by 32 - nBits, then keeps the low 32 bits, e.g. 24 bits
		// gives 0xffffff00. Zero bits returns 0 directly, because an int shift by 32 leaves all
		// ones.
		return (nBits>0) ? (0xffffffffL & (0xffffffff << (32 - nBits))):0;
	}
}
