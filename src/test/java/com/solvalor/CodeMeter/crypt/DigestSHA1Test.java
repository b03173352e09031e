/*
 * Checks DigestSHA1.calculateDigest against the well-known SHA-1 value of "abc", formatted as 40
 * hex digits.
 */
package com.solvalor.CodeMeter.crypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import org.junit.jupiter.api.Test;

class DigestSHA1Test {

	@Test
	void digestOfAbc() throws Exception {
		byte[] digest = DigestSHA1.calculateDigest("abc".getBytes("US-ASCII"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", String.format("%040x", new BigInteger(1, digest)));
	}
}
