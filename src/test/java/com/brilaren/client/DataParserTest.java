/*
 * Round-trips DataParser: values put in order come back through typed getters in the same order,
 * and reading an item with the getter for another type throws.
 */
package com.brilaren.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DataParserTest {

	@Test
	public void itemsComeBackInOrderWithTheirTypes() {
		DataParser out = new DataParser();
		out.putNumber(-21);
		out.putString("一区 ok");
		out.putBoolean(true);
		out.putFloat(0.5f);
		byte[] body = out.toArray();
		// The encoding starts with the T_Arrays tag, then a two-byte big-endian item count: 4
		// here.
		assertEquals(DataParser.T_Arrays, body[0]);
		assertEquals(4, (body[1] << 8) | body[2]);
		DataParser in = new DataParser(body);
		assertEquals(-21, in.getNumber());
		assertEquals("一区 ok", in.getString());
		assertTrue(in.getBoolean());
		assertEquals(0.5f, in.getFloat(), 0f);
	}

	@Test(expected = RuntimeException.class)
	public void anItemOfAnotherTypeIsRefused() {
		DataParser out = new DataParser();
		out.putString("200");
		new DataParser(out.toArray()).getNumber();
	}
}
