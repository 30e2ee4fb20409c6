/*
 * Swaps in a capturing System.out, runs UserJsonInfo.main, and compares the single printed line
 * with the expected sample user.
 */
package com.calnotro.wcsuser.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class UserJsonInfoTest {
	@Test
	public void mainPrintsTheSampleUser() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			UserJsonInfo.main(new String[0]);
		} finally {
			// Restored in finally, so later tests print to the real console even if main throws.
			System.setOut(out);
		}
		// trim drops the trailing line break before comparing.
		assertEquals("userName:\u6d4b\u8bd5\u7528\u6237 ||userType:U", printed.toString("UTF-8").trim());
	}
}
