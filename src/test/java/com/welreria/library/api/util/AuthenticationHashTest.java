package com.welreria.library.api.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationHashTest {

	/** The last 8 bytes of HMAC-SHA256 under the key derived from the manifest's hash key, in upper-case hex. */
	@Test
	public void signsWithTheDerivedKeyInBase16() {
		// Fixed by the manifest's hash key and the input; changing either changes this value.
		assertEquals("AE6331BCC6299C52", AuthenticationHash.generate("bob1.52"));
	}
}
