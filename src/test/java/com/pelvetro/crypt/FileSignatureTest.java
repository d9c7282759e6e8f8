package com.pelvetro.crypt;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSignatureTest {

	private static final String TAG = "VWDS8F67A38B2321F2BF5E1D350F4EC9BD294CEDC546SDWV";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File kv(String content) throws Exception {
		File f = tmp.newFile();
		File kv = new File(f.getPath() + ".kv");
		Files.write(kv.toPath(), content.getBytes("ISO-8859-1"));
		return kv;
	}

	private static String repeat(char c, int n) {
		return new String(new char[n]).replace('\0', c);
	}

	@Test
	public void refusesUnsignedAndBadlySignedFiles() throws Exception {
		assertEquals("WARNING: not signed", FileSignature.verify(kv("product=TorbeRel,free=yes")));

		// a signature of the right length that the public key does not turn into this file's digest
		String r1 = FileSignature.verify(kv("product=TorbeRel,free=yes" + TAG + repeat('\u0001', 256)));
		assertTrue(r1, r1.startsWith("ERROR"));
		String r2 = FileSignature.verify(kv("product=TorbeRel,free=yes" + TAG + repeat('7', 256)));
		assertTrue(r2, r2.startsWith("ERROR"));

		// a signature cut short
		assertEquals("WARNING: not signed", FileSignature.verify(kv("product=TorbeRel,free=yes" + TAG + repeat('7', 200))));

		assertEquals("ERROR: Unable to read file", FileSignature.verify(new File(tmp.getRoot(), "missing.kv")));
	}
}
