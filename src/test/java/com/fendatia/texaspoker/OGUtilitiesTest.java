/*
 * Round-trips a mixed Chinese and ASCII string from UTF-8 bytes to GBK and back, compares each
 * result with the JDK's own encoding of the text, and checks that a null input gives null.
 */
package com.fendatia.texaspoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OGUtilitiesTest {
	@Test
	public void convertsBothWays() throws Exception {
		String text = "德州扑克 All in";
		byte[] gbk = OGUtilities.convertUTF8ToGBK(text.getBytes("UTF-8"));
		assertArrayEquals(text.getBytes("GBK"), gbk);
		assertArrayEquals(text.getBytes("UTF-8"), OGUtilities.convertGBKToUTF8(gbk));
		assertNull(OGUtilities.convertUTF8ToGBK(null));
	}
}
