/*
 * Checks that MD5Util.MD5 gives lowercase hex for "abc".
 */
package com.zenravio.sdk.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

	@Test
	public void md5IsLowercaseHex() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.MD5("abc"));
	}
}
