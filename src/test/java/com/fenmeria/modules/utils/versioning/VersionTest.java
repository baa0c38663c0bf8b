/*
 * Checks Version comparison and text normalization through the public comparison methods and
 * toString.
 */
package com.fenmeria.modules.utils.versioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Job 31: version comparison as the installed-version checks use it.
 */
class VersionTest {

	private static Version v(String text) {
		return new Version(text);
	}

	@Test
	void versionsCompareNumericallyPartByPart() {
		assertTrue(v("1.10").isGreaterThan(v("1.9")));
		assertTrue(v("1.2").isLessThan(v("1.2.1")));
		assertTrue(v("2").isGreaterThan(v("1.99.99")));
		assertTrue(v("1.2.0").isGreaterThanOrEquals(v("1.2")));
		assertTrue(v("1.2.0").isLessThanOrEquals(v("1.2")));
		// The Object cast selects compareTo(Object); a leading v, leading zeros and a trailing .0
		// leave the result at 0.
		assertEquals(0, v("v1.02.0").compareTo((Object) v("1.2")));
	}

	@Test
	void textIsNormalized() {
		assertEquals(v("1.2"), v("v1.02.0"));
		assertEquals("1.2", v("v1.02.0").toString());
		// An empty part counts as 0, and an empty string gives 0.
		assertEquals("1.0.2", v("1..2").toString());
		assertEquals("0", v("").toString());
		// Pads to the requested number of parts: 3 becomes 3.0.
		assertEquals("3.0", v("3").getVersionUpto(2));
		assertThrows(NumberFormatException.class, () -> v("1.2+"));
	}
}
