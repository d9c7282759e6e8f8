package com.pelvetro.license;

import com.pelvetro.crypt.MP;
import com.pelvetro.crypt.SHA;
import com.pelvetro.util.ParameterMap;

import java.util.Hashtable;

/**
 * A licence key whose fields are signed by the vendor.
 * <p>
 * A key reads <code>PREFIX-FIELDS-SIGNATURE</code>, e.g. <code>VR-E2R5O1-...</code>: the product prefix, the fields (each an upper case letter
 * followed by a decimal number: <code>E</code> edition, <code>R</code> seat count, <code>O</code> option bits, <code>D</code> licence days,
 * <code>X</code> direct seats) and the signature of <code>PREFIX-FIELDS</code> in base 62.
 * </p>
 * <p>
 * The signature is checked the way <code>com.pelvetro.crypt.SignatureVerifier</code> checks a signed file, with the same public key: the
 * signature raised to the public exponent modulo the public modulus gives a message in radix 256 holding <code>s=</code> the SHA digest and
 * <code>l=</code> the length of the signed text, and ending in <code>c=</code> the SHA digest of the message before those 40 digits. A key
 * that is not signed, or whose text or signature was altered, has no fields.
 * </p>
 */
public class SignedLicenseKey
{
	// --------------------------------------
	// PRIVATE STATIC FINAL VARIABLES
	// --------------------------------------

	// Radix of the signature in the key text.
	private static final int g_SigRadix = 62;

	// Most digits a signature below the 2048-bit modulus has in that radix.
	private static final int g_SigDigits = 344;

	// The vendor's public key: the modulus and exponent SignatureVerifier checks signed files with.
	private static final MP g_n = new MP("24731748604398485945760260119356282673306248665884461567175669087874567397557395173644634315902800503784843844618344942621801868697385081337469007087919309495959099664965560485021850254411712344694595095800623025783570434457873479684780516854774193096030287707051425730812847982631604677987645197540709145079606359302026962127644910879451268168951294495948581550991930905785691715233335078798140422618134063121031511572370393893891409531961559011228469137695578071607643664032088052509268174767965796324506610580258298864306027591529363571856688434383975002433517330202190422695668939181236010179212224148050837686409");

	private static final MP g_e = new MP("17");

	// The last key checked and its fields (null when it failed), as Boot reads the same key often.
	private static String g_lastKey;

	private static Hashtable g_lastFields;

	// --------------------------------------
	// INSTANCE VARIABLES
	// --------------------------------------

	private String m_key;

	private String m_prefix;

	// Field letter (as a one-character String) to Integer; null when the key is not validly signed.
	private Hashtable m_fields;

	// --------------------------------------
	// CONSTRUCTORS
	// --------------------------------------

	/**
	 * @param key the key text, may be null
	 */
	public SignedLicenseKey (String key)
	{
		m_key = normalise(key);
		if (m_key != null)
		{
			int nFirst = m_key.indexOf('-');
			m_prefix = m_key.substring(0, nFirst);
			m_fields = verify(m_key);
		}
	}

	// --------------------------------------
	// PUBLIC METHODS
	// --------------------------------------

	/**
	 * Gets a field of the key.
	 * 
	 * @param field the field letter
	 * @return the field value, or 0 for a null or unsigned key or an absent field
	 */
	public int getField (char field)
	{
		if (m_fields == null)
			return 0;
		Integer value = (Integer) m_fields.get(String.valueOf(field));
		return value == null ? 0 : value.intValue();
	}

	// --------------------------------------
	// PACKAGE METHODS
	// --------------------------------------

	/**
	 * @return true if the key is well formed and its signature is valid
	 */
	boolean isValid ()
	{
		return m_fields != null;
	}

	/**
	 * @return the product prefix of the key, or null
	 */
	String getPrefix ()
	{
		return m_prefix;
	}

	/**
	 * @return the key in its normal form (no white space, prefix and fields in upper case), or null if it is not of the key form
	 */
	String getKeyString ()
	{
		return m_key;
	}

	/**
	 * Puts a key text into its normal form.
	 * 
	 * @param key the key text as typed or pasted, may be null
	 * @return the normal form, or null if the text is not of the key form
	 */
	static String normalise (String key)
	{
		if (key == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < key.length(); i++)
		{
			char ch = key.charAt(i);
			if (!Character.isWhitespace(ch))
				sb.append(ch);
		}
		String text = sb.toString();
		int nFirst = text.indexOf('-');
		int nLast = text.lastIndexOf('-');
		if (nFirst <= 0 || nLast == nFirst || nLast == text.length() - 1)
			return null;
		String head = text.substring(0, nLast).toUpperCase();
		String sig = text.substring(nLast + 1);
		for (int i = 0; i < nFirst; i++)
		{
			if (!isLetterOrDigit(head.charAt(i)))
				return null;
		}
		// fields: letter, digits, letter, digits, ...
		int nState = 0; // 0 = at a field, 1 = after its letter, 2 = in its digits
		for (int i = nFirst + 1; i < head.length(); i++)
		{
			char ch = head.charAt(i);
			if (ch >= 'A' && ch <= 'Z' && nState != 1)
				nState = 1;
			else if (ch >= '0' && ch <= '9' && nState != 0)
				nState = 2;
			else
				return null;
		}
		if (nState == 1 || sig.length() > g_SigDigits)
			return null;
		for (int i = 0; i < sig.length(); i++)
		{
			if (!isLetterOrDigit(sig.charAt(i)))
				return null;
		}
		return head + "-" + sig;
	}

	// --------------------------------------
	// PRIVATE METHODS
	// --------------------------------------

	private static boolean isLetterOrDigit (char ch)
	{
		return (ch >= '0' && ch <= '9') || (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	/**
	 * Checks the signature of a key in normal form and reads its fields.
	 * 
	 * @return the fields, or null if the signature is not valid
	 */
	private static synchronized Hashtable verify (String key)
	{
		if (key.equals(g_lastKey))
			return g_lastFields;

		int nLast = key.lastIndexOf('-');
		String strSigned = key.substring(0, nLast);
		Hashtable fields = null;
		if (verifySignature(strSigned, key.substring(nLast + 1)))
		{
			fields = new Hashtable();
			String body = strSigned.substring(strSigned.indexOf('-') + 1);
			int i = 0;
			while (i < body.length())
			{
				int j = i + 1;
				while (j < body.length() && Character.isDigit(body.charAt(j)))
					j++;
				try
				{
					fields.put(body.substring(i, i + 1), Integer.valueOf(body.substring(i + 1, j)));
				}
				catch (NumberFormatException e)
				{
					// out of int range: the field stays absent
				}
				i = j;
			}
		}
		g_lastKey = key;
		g_lastFields = fields;
		return fields;
	}

	/**
	 * Verifies the signature of the signed text, as SignatureVerifier does for signed data.
	 */
	private static boolean verifySignature (String strSigned, String strSignature)
	{
		MP y = new MP(strSignature, g_SigRadix);
		if (y.compare(g_n) >= 0)
			return false;
		y.expmod(g_e, g_n);

		String strMessage = y.toString(256);
		if (strMessage.length() <= 40)
			return false;
		ParameterMap rMap = new ParameterMap(strMessage);
		if (!SHA.compute(strSigned).equals(rMap.get("s")))
			return false;
		if (!Integer.toString(strSigned.length()).equals(rMap.get("l")))
			return false;
		String strDigest = SHA.compute(strMessage.substring(0, strMessage.length() - 40));
		return strDigest.equals(rMap.get("c"));
	}
}
