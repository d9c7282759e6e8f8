package com.pelvetro.crypt;

import com.pelvetro.io.FileStore;
import com.pelvetro.util.ParameterMap;
import com.pelvetro.util.MiscUtil;

import java.io.File;

public class SignatureVerifier
{

	// --------------------------------------
	// PRIVATE STATIC FINAL VARIABLES
	// --------------------------------------

	// Signature length in characters, also the radix used to decode it.
	private static final int g_KeyLength = 256;

	// Length of the binary header preceding the signature.
	private static final int g_HSize = 16;

	// Marker that precedes an embedded signature.
	private static final String g_strTag = "VWDS8F67A38B2321F2BF5E1D350F4EC9BD294CEDC546SDWV";

	// --------------------------------------
	// PRIVATE STATIC METHODS
	// --------------------------------------

	/**
	 * Verifies the signed data according to its file type. Fails when a security manager is installed.
	 */
	private static String verifyByType (byte[] ubaSignedData, String strFileType)
	{
		if (System.getSecurityManager() != null)
		{
			return "ERROR: verifyFile()";
		}
		if (strFileType.equals("bin"))
		{
			// Binary signature.
			return verifyBinary(ubaSignedData);
		}
		else if (strFileType.equals("exe") || strFileType.equals("dll") || strFileType.equals("kv"))
		{
			// Executable signature.
			return verifyEmbeddedSignature(ubaSignedData);
		}
		else
		{
			return "ERROR: Unknown file type";
		}
	}

	/**
	 * Decrypts the signature with the public key and checks the SHA digest and length of the signed data and the internal checksum of the decrypted
	 * message.
	 */
	private static String verifySignedData (byte[] ubaSignedData, String strSignature)
	{
		// The signature must be exactly 256 characters, one base-256 digit each.
		if (strSignature.length() != g_KeyLength)
		{
			return "ERROR: KEY LENGTH";
		}

		MP n = new MP("24731748604398485945760260119356282673306248665884461567175669087874567397557395173644634315902800503784843844618344942621801868697385081337469007087919309495959099664965560485021850254411712344694595095800623025783570434457873479684780516854774193096030287707051425730812847982631604677987645197540709145079606359302026962127644910879451268168951294495948581550991930905785691715233335078798140422618134063121031511572370393893891409531961559011228469137695578071607643664032088052509268174767965796324506610580258298864306027591529363571856688434383975002433517330202190422695668939181236010179212224148050837686409");

		MP e = new MP("17");
		// Base 256 is above 62, so each character's code is taken as the digit.
		MP y = new MP(strSignature, g_KeyLength);

		// y must be below n, both as a signature value and for the single-subtraction reduction in
		// modmul.
		if ((y.compare(n)) >= 0)
		{
			return "ERROR: MP COMPARE";
		}
		y.expmod(e, n);

		// The result is turned back into characters, one per base-256 digit.
		String strSignedMessage = y.toString(g_KeyLength);
		ParameterMap rMap = new ParameterMap(strSignedMessage);
		byte[] ubaLastMessage = ubaSignedData;
		String strSHA = SHA.compute(ubaLastMessage);
		if (!strSHA.equals(rMap.get("s")))
		{
			return "ERROR: SHA";
		}
		else if (!Integer.toString(ubaSignedData.length).equals(rMap.get("l")))
		{
			return "ERROR: DATA LENGTH";
		}
		else
		{
			// The internal checksum covers the message without its last 40 characters.
			strSignedMessage = strSignedMessage.substring(0, strSignedMessage.length() - 40);
			String strDigest = SHA.compute(strSignedMessage);
			if (!strDigest.equals(rMap.get("c")))
				return "ERROR: INTERNAL CHECKSUM";
			else
				return "OK";
		}
	}

	/**
	 * Reads a four byte big endian value (Moto format).
	 */
	private static int readBigEndianInt (byte[] ubaSignedData, int nOffset)
	{
		int nReadValue = 0;
		for (int i = 0; i < 4; i++)
		{
			// The & 255 stops sign extension. The bytes 00 00 01 10 give 272, which is g_KeyLength
			// + g_HSize.
			nReadValue = ((nReadValue << 8) | (ubaSignedData[nOffset + i] & 255));
		}
		return nReadValue;
	}

	// --------------------------------------
	// PUBLIC STATIC METHODS
	// --------------------------------------

	/**
	 * Verifies the input data.
	 * 
	 * @param ubaSignedData the signed data, may be null
	 * @param strFileType the file extension
	 * @return "OK" or a warning or error message
	 */
	public static String verify (byte[] ubaSignedData, String strFileType)
	{
		if (ubaSignedData == null)
		{
			return "ERROR: Unable to read file";
		}
		return verifyByType(ubaSignedData, strFileType);
	}

	/**
	 * Verifies a file, using its extension as the file type.
	 * 
	 * @param f the file to verify
	 * @return "OK" or a warning or error message
	 */
	public static String verifyFile2 (File f)
	{
		String strFile = f.toString();
		// The extension is the text after the last dot; a name with no dot is used whole.
		return verify(FileStore.readBytes(strFile), strFile.substring(strFile.lastIndexOf('.') + 1));
	}

	/**
	 * Verifies a binary whose signature follows the header. The signature bytes are zeroed before the data is checked.
	 */
	private static String verifyBinary (byte[] ubaSignedData)
	{
		// The data must be longer than 272 bytes, and the value at offset 4 must equal 272.
		if ((ubaSignedData.length > (g_KeyLength + g_HSize)) && (readBigEndianInt(ubaSignedData, 4) == (g_KeyLength + g_HSize)))
		{
			byte bCheckSum = 0;
			// With a high byte of 0, each byte becomes the char of the same value 0..255, matching
			// the base-256 decoding.
			String strSignature = new String(ubaSignedData, 0, g_HSize, g_KeyLength);
			for (int i = 0; i < g_KeyLength; i++)
			{
				// The caller's array is changed: the signature bytes are zeroed so the hash covers
				// the data with a blank signature area. If all of them were zero, the data counts
				// as not signed.
				bCheckSum |= ubaSignedData[g_HSize + i];
				ubaSignedData[g_HSize + i] = (byte) 0;
			}
			if (bCheckSum == 0)
				return "WARNING: not signed";
			else
				return verifySignedData(ubaSignedData, strSignature);
		}
		else
		{
			return "WARNING: BIN version problem";
		}
	}

	/**
	 * Verifies data whose signature follows the last occurrence of the tag. Only the data before the tag is checked.
	 */
	private static String verifyEmbeddedSignature (byte[] ubaSignedData)
	{
		int nTagLength = g_strTag.length();
		String strSignedDataAsString = MiscUtil.bytesToString(ubaSignedData);
		int nTagPosition = strSignedDataAsString.lastIndexOf(g_strTag);
		// A tag at position 0 is treated as not signed, as is a tag with fewer than 256 bytes
		// after it.
		if ((nTagPosition <= 0) || ((nTagPosition + nTagLength + g_KeyLength) > ubaSignedData.length))
		{
			return "WARNING: not signed";
		}
		else
		{
			// The signature is the 256 bytes right after the tag.
			String strSignature = new String(ubaSignedData, 0, nTagPosition + nTagLength, g_KeyLength);
			return verifySignedData(MiscUtil.toByteArray(MiscUtil.bytesToString(ubaSignedData).substring(0, nTagPosition)), strSignature);
		}
	}
}
