package com.pelvetro.crypt;

import java.io.File;

public class FileSignature
{
	/**
	 * Verifies a signed file, using its extension as the file type.
	 * 
	 * @return "OK" only for a correctly signed file, else a warning or error message
	 */
	public static String verify (File f)
	{
		return SignatureVerifier.verifyFile2(f);
	}
}
