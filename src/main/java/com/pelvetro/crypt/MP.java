package com.pelvetro.crypt;

/**
 * Implements unsigned multiple precision arithmetic.
 */
public class MP
{
	// --------------------------------------
	// GLOBAL STATIC VARIABLES
	// --------------------------------------

	private static final String g_base = ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz");

	// --------------------------------------
	// PRIVATE STATIC (PACKAGE) FINAL VARIABLES
	// --------------------------------------

	/**
	 * Width in bits of the native long type.
	 */
	private static final int BITS = 64;

	// --------------------------------------
	// INSTANCE VARIABLES
	// --------------------------------------

	/**
	 * The actual internal storage.
	 */
	private long[] m_data = new long[1];

	// --------------------------------------
	// CONSTRUCTORS
	// --------------------------------------

	/**
	 * Default constructor.
	 */
	public MP ()
	{
	}

	/**
	 * Constructor that initialises a new MP with a single long value.
	 * 
	 * @param lData The long value to initialise this integer with.
	 */
	public MP (long lData)
	{
		init(lData);
	}

	/**
	 * Constructor that initialises a new MP with a decimal string value.
	 * 
	 * @param szData The decimal string used to initialise this integer.
	 */
	public MP (String szData)
	{
		this(szData, 10);
	}

	/**
	 * Constructor that initialises a new MP with a string value.
	 * 
	 * @param szData The string used to initialise this integer.
	 * @param nBase the radix for this data string
	 */
	public MP (String szData, int nBase)
	{
		init(szData, nBase);
	}

	// --------------------------------------
	// PUBLIC METHODS
	// --------------------------------------

	/**
	 * Adds two integers and returns the result.
	 * <p>
	 * Performs <code>this = this + data</code> where <code>data</code> is another MP integer.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param x The second operand for this operation.
	 * @return The handle to this integer after the add operation.
	 */
	public MP add (MP x)
	{
		return add(x, false);
	}

	/**
	 * Adds two integers and returns the result.
	 * <p>
	 * Performs <code>this = this + data + carry</code> where <code>data</code> is another MP integer and <code>carry</code> is a boolean specifying
	 * whether a binary carry is present.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param x The second operand for this operation.
	 * @param carry True if a binary carry is present for this addition operation.
	 * @return The handle to this integer after the add operation.
	 */
	public MP add (MP x, boolean carry)
	{
		// The loop keeps going while a carry is pending, so the result can grow by one limb; get
		// returns 0 past the stored limbs.
		for (int i = 0; ((i < x.m_data.length) || carry); i++)
		{
			long v = get(i);
			long sum = v + x.get(i) + (carry ? 1 : 0);
			put(i, sum);
			// This is an unsigned overflow test. Without a carry-in, overflow means sum < v; with
			// one, sum <= v. For example, all-ones plus 1 gives 0, so a carry goes out.
			carry = carry ? (flipSignBit(sum) <= flipSignBit(v)) : (flipSignBit(sum) < flipSignBit(v));
		}
		return this;
	}

	/**
	 * Compares to a multiple precision integer.
	 * <p>
	 * The return value is -1 if this integer is less than the <code>m1</code>, 0 if they are equal and +1 if greater.
	 * </p>
	 * 
	 * @param m1 The second MP integer in comparison.
	 * @return The value of <code>-1</code>, <code>0</code> or <code>+1</code> for the comparison of the two operands.
	 */
	public int compare (MP m1)
	{
		// Missing limbs read as zero, so values stored with different array lengths still compare
		// by value.
		for (int i = Math.max(m_data.length, m1.m_data.length) - 1; i >= 0; i--)
		{
			long a = flipSignBit(get(i));
			long b = flipSignBit(m1.get(i));
			if (a != b)
				return a < b ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Calculates <code>this^{e} % m</code>.
	 * <p>
	 * The return value is the handle to the current integer.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param e The exponent for the multiple precision integer.
	 * @param m The modulo for the multiple precision integer.
	 * @return The handle to this integer after the operation.
	 */
	public MP expmod (MP e, MP m)
	{
		// Starting with r equal to this covers the top bit of e, so the loop begins one bit lower.
		// Each modmul needs this < m for its single-subtraction reduction.
		MP r = new MP().init(this);
		for (int i = e.msb() - 1; i >= 0; i--)
		{
			// Squaring r in place works because modmul builds its product in a fresh MP and
			// overwrites this only at the end.
			r.modmul(r, m);
			if (e.isBitSet(i))
				r.modmul(this, m);
		}
		return init(r);
	}

	/**
	 * Gets the specified 64-bit chunk.
	 * 
	 * @param n The 64-bit chunk to get, where zero is the least-significant 64 bits.
	 * @return The 64-bit chunk, or zero beyond the stored chunks.
	 */
	public final long get (int n)
	{
		return n < m_data.length ? m_data[n] : 0;
	}

	/**
	 * Initialises this MP with the specified long value.
	 * 
	 * @param value The long value to initialise this integer with.
	 * @return A reference to this MP integer.
	 */
	public MP init (long value)
	{
		// The array length is kept and the upper limbs are zeroed.
		put(0, value);
		for (int i = 1; i < m_data.length; i++)
			put(i, 0);
		return this;
	}

	/**
	 * Initialises this MP with the specified value.
	 * 
	 * @param value The MP integer to initialise this integer with.
	 * @return A reference to this MP integer.
	 */

	public MP init (MP value)
	{
		// Copying up to the longer length clears any stale high limbs in this.
		int n = Math.max(m_data.length, value.m_data.length);
		for (int i = 0; i < n; i++)
			put(i, value.get(i));
		return this;
	}

	/**
	 * Initialises this MP with the specified string and base.
	 * <p>
	 * The string is case-sensitive for bases greater than 36, and assumes the base represents the digits <code>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ</code>
	 * followed by the 26 lower case letters. For bases greater than 62 each character's code is used as the digit. Characters that are not digits are
	 * skipped.
	 * </p>
	 * 
	 * @param szData The string to initialise this integer with.
	 * @param nBase the radix for this data string
	 * @return A reference to this MP integer.
	 */
	public MP init (String szData, int nBase)
	{
		// Upper-casing makes lower-case letters read as digits 10..35 in bases up to 36.
		if (nBase <= 36)
			szData = szData.toUpperCase();
		MP base = new MP(nBase);
		for (int i = 0; i < szData.length(); i++)
		{
			char ch = szData.charAt(i);
			// A character not found in g_base gives -1 and is skipped.
			int v = nBase > 62 ? (int) ch : g_base.indexOf(ch);
			if (v >= 0)
			{
				// This computes this = this * base + v. It builds on the current value; the
				// constructors start from zero.
				mul(base).add(new MP(v));
			}
		}
		return this;
	}

	/**
	 * Tests if the specified bit is set.
	 * 
	 * @param n The bit to test, where zero is the least-significant bit.
	 * @return <code>true</code> bit is set, <code>false</code> otherwise.
	 */
	public boolean isBitSet (int n)
	{
		// Bit 70 is bit 6 of limb 1.
		return (get(n / BITS) & (1L << (n % BITS))) != 0;
	}

	/**
	 * Calculates <code>this = (this * m) mod M</code>.
	 * <p>
	 * The return value is the handle to this integer after the MOD multiplication operation.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param m The second operand for this MOD operation.
	 * @param M The modulus, or null for no reduction.
	 * @return The handle to this integer after the MOD multiplication operation.
	 */
	public MP modmul (MP m, MP M)
	{
		MP r = new MP();
		// This is shift-and-add from the top bit of m. When m is zero, msb is -1 and the result is
		// 0.
		for (int i = m.msb(); i >= 0; i--)
		{
			// One subtraction keeps r below M only while r and this are both below M, since 2r and
			// r + this then stay below 2M.
			r.shl().smod(M);
			if (m.isBitSet(i))
				r.add(this).smod(M);
		}
		return init(r);
	}

	/**
	 * Returns the Most Significant Bit.
	 * 
	 * @return The index of the most-significant bit, or -1 if zero.
	 */
	public int msb ()
	{
		for (int i = m_data.length - 1; i >= 0; i--)
		{
			long v = get(i);
			if (v != 0)
				return i * BITS + msb(v);
		}
		return -1;
	}

	/**
	 * Returns the Most Significant Bit.
	 * 
	 * @param v The long value that is being tested for the most significant bit.
	 * @return The index of the most-significant bit, or -1 if zero.
	 */
	public static int msb (long v)
	{
		// Bits are scanned from the top; 1 gives 0 and all-ones gives 63.
		for (int i = 0; i < BITS; i++)
		{
			if (isHighBitSet(v))
				return (BITS - 1) - i;
			v <<= 1;
		}
		return -1;
	}

	/**
	 * Same as <code>modmul(m, M)</code>, but without the modulo reduction step.
	 * 
	 * @param m The second operand for this non-MOD operation.
	 * @return The handle to this integer after the non-MOD multiplication operation.
	 */
	public MP mul (MP m)
	{
		return modmul(m, null);
	}

	/**
	 * Sets the specified 64-bit chunk, growing the storage if needed.
	 * 
	 * @param n The 64-bit chunk to put, where zero is the least-significant 64 bits.
	 * @param v The 64-bit chunk value.
	 */
	public final void put (int n, long v)
	{
		if (n >= m_data.length)
		{
			// The array grows to exactly n+1 limbs, and the new high limbs are zero.
			long[] data = new long[n + 1];
			System.arraycopy(m_data, 0, data, 0, m_data.length);
			m_data = data;
		}
		m_data[n] = v;
	}

	/**
	 * Left shift this multi-precision integer by one bit (<code>this<<=1</code>).
	 * 
	 * @return The handle to this integer after the shift left operation.
	 */
	public MP shl ()
	{
		return shl(false);
	}

	/**
	 * Left shift this multi-precision integer by one bit (<code>this<<=1</code>).
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param carry The state of an incoming binary carry for the shift operation.
	 * @return The handle to this integer after the shift left operation.
	 */
	public MP shl (boolean carry)
	{
		for (int i = 0; ((i < m_data.length) || carry); i++)
		{
			long v = get(i);
			put(i, v << 1 | (carry ? 1 : 0));
			// The old high bit becomes the carry into the next limb; a final carry adds a limb.
			carry = isHighBitSet(v);
		}
		return this;
	}

	/**
	 * Subtracts two integers and returns the result.
	 * <p>
	 * Performs <code>this = this - m</code> where <code>m</code> is another MP integer.
	 * </p>
	 * <p>
	 * The return value is the handle to the current integer post-subtraction.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param m The right operand, <code>m</code>, for this subtraction.
	 * @return The handle to the current integer post-subtraction.
	 */
	public MP sub (MP m)
	{
		return sub(m, false);
	}

	/**
	 * Subtracts two integers with borrow.
	 * 
	 * @param m The right operand, <code>m</code>, for this subtraction.
	 * @param borrow True if a binary borrow is present for this subtraction operation
	 * @return The handle to the current integer post-subtraction.
	 */
	public MP sub (MP m, boolean borrow)
	{
		int n = Math.max(m_data.length, m.m_data.length);
		// A borrow out of the top limb is dropped, so callers keep this >= m; udiv and smod
		// subtract only after compare >= 0.
		for (int i = 0; ((i < m.m_data.length) || (borrow && i < n)); i++)
		{
			long a = get(i);
			long b = m.get(i);
			put(i, a - b - (borrow ? 1 : 0));
			// The borrow is detected as an unsigned a < b, or a <= b when a borrow came in.
			borrow = borrow ? (flipSignBit(a) <= flipSignBit(b)) : (flipSignBit(a) < flipSignBit(b));
		}
		return this;
	}

	/**
	 * Converts this integer to its decimal form, ie. radix = 10.
	 * <p>
	 * The return value is a decimal string representation of this number.
	 * </p>
	 * 
	 * @return The decimal string representation of this number.
	 */
	@Override
	public String toString ()
	{
		return toString(10, 0);
	}

	/**
	 * Converts this integer to a string with a specified radix.
	 * <p>
	 * The string is case-sensitive for bases greater than 36, and assumes the base represents the digits <code>0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ</code>
	 * followed by the 26 lower case letters. For bases greater than 62 each digit becomes the character with that code.
	 * </p>
	 * 
	 * @param nRadix The number of unique digits which the number to be converted uses.
	 * @return The string representation of this number in the given radix.
	 */
	public String toString (int nRadix)
	{
		return toString(nRadix, 0);
	}

	/**
	 * Converts this integer to a string with a specified radix.
	 * 
	 * @param nRadix The number of unique digits which the number to be converted uses.
	 * @param min width of string
	 * @return The string representation of this number in the given radix.
	 */
	public String toString (int nRadix, int min)
	{
		// rem holds the running quotient, and q receives each remainder, which is the next digit
		// from the right.
		MP rem = new MP().init(this);
		MP q = new MP();
		MP base = new MP(nRadix);
		MP zero = new MP();
		String s = "";
		do
		{
			rem.udiv(base, q);
			s =
			            (nRadix > 62 ? (char) (int) q.get(0) : g_base.charAt((int) q.get(0))) + s;
		}
		while (rem.compare(zero) != 0 || s.length() < min);
		return s;
	}

	/**
	 * Performs <code>this /= m</code>.
	 * 
	 * @param m The right operand, <code>m</code> for this division operation.
	 * @return The handle to this number after the division operation.
	 */
	public MP udiv (MP m)
	{
		return udiv(m, null);
	}

	/**
	 * Performs <code>this /= m</code>.
	 * <p>
	 * The return value is the handle to this integer after the division operation.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * <p>
	 * This function is used in <code>toString()</code> to generate a string-based output of the value.
	 * </p>
	 * 
	 * @param m The right operand, <code>m</code> for this division operation.
	 * @param r An optional remainder paramter that captures the remainder of this division operation.
	 * @return The handle to this number after the division operation.
	 */
	public MP udiv (MP m, MP r)
	{
		MP q = new MP();
		MP rem = new MP();
		// This is binary long division over the bits of this, from the top bit down.
		for (int i = msb(); i >= 0; i--)
		{
			rem.shl(isBitSet(i));
			boolean gt = rem.compare(m) >= 0;
			if (gt)
				rem.sub(m);
			q.shl(gt);
		}
		if (r != null)
			r.init(rem);
		return init(q);
	}

	// --------------------------------------
	// PRIVATE METHODS
	// --------------------------------------

	/**
	 * Flips the sign bit of the given long value, so that signed comparison orders values as unsigned.
	 * 
	 * @param v The long integer to convert.
	 * @return The long integer with the sign bit flipped.
	 */
	private static final long flipSignBit (long v)
	{
		// Adding MIN_VALUE flips the top bit, so 0 maps to MIN_VALUE and all-ones maps to
		// MAX_VALUE.
		return v + Long.MIN_VALUE;
	}

	/**
	 * Tests if the high bit of a long value is set.
	 * 
	 * @param v The long integer to test.
	 * @return A boolean value indicating if the high bit is set.
	 */
	private static final boolean isHighBitSet (long v)
	{
		return v < 0;
	}

	/**
	 * Subtracts <code>M</code> once if this number is not less than it.
	 * <p>
	 * This keeps a value that is at most one modulus out of range within range.
	 * </p>
	 * <p>
	 * This operation modifies the current object.
	 * </p>
	 * 
	 * @param M The modulus, or null for no reduction.
	 */
	private void smod (MP M)
	{
		// One subtraction is enough only when this is below 2M.
		if ((M != null) && (compare(M) >= 0))
			sub(M);
	}

}
