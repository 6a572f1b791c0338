package com.sdk.base.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NPCUserTest {

	@Test
	public void paramsKeepUidTokenAndMergePairs() {
		NPCUser user = new NPCUser("u1", "t1");
		// Server token JSON: same keys replace, new keys are added, an odd last entry is dropped.
		user.setAllParams(new String[] { "uid", "u2", "status", "1", "dangling" });

		assertEquals("u2", user.getUid());
		assertArrayEquals(new Object[] { "uid", "u2", "token", "t1", "status", "1" }, user.getAllParams());
		// No extra or type given: empty, so the 2011 request can still be written.
		assertEquals("", user.getExtra());
		assertEquals("", user.getType());
	}
}
