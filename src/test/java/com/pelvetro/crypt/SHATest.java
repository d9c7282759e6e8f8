package com.pelvetro.crypt;

import static org.junit.Assert.*;

import java.security.MessageDigest;

import org.junit.Test;

public class SHATest {

	@Test
	public void knownVectors() {
		// These are the known SHA-1 digests of the empty string, "abc" and a 56-byte message.
		assertEquals("DA39A3EE5E6B4B0D3255BFEF95601890AFD80709", SHA.compute(""));
		assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", SHA.compute("abc"));
		assertEquals("84983E441C3BD26EBAAE4AA1F95129E5E54670F1",
				SHA.compute("abcdbcdecdefdefgefghfghighijhijkijkljklmklmnlmnomnopnopq"));
	}

	@Test
	public void paddingAtBlockBoundaries() throws Exception {
		// 55 bytes is the most that fits with the 0x80 byte and the 8-byte length in one 64-byte
		// block; 56 needs another. 119 and 120 test the same edge a block later.
		for (int len : new int[] { 55, 56, 63, 64, 65, 119, 120 }) {
			byte[] data = new byte[len];
			for (int i = 0; i < len; i++) {
				// Bytes above 127 catch sign extension; the first is 200.
				data[i] = (byte) (i * 7 + 200);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
				hex.append(String.format("%02X", b & 0xff));
			}
			assertEquals("length " + len, hex.toString(), SHA.compute(data));
		}
	}
}
