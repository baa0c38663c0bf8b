package com.fenmeria.install4j.workarounds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Job 11's rule: default options are dropped by prefix, then the added ones are appended.
 */
class PatchConfMergeOptionsTest {

	@Test
	void mergeOptionsDropsByPrefixAndAppends() {
		assertEquals("-Dfoo=1 -Xmx1g", PatchConfAction.mergeOptions("-Xmx256m  -Dfoo=1 -ea", "-Xmx -ea", "-Xmx1g"));
		// "-J-X" drops -J-Xms and -J-Xmx; an added option is appended even when it is kept already
		assertEquals("--branding app -J-Dx=1 -J-Xmx2g -J-Dx=1",
				PatchConfAction.mergeOptions("--branding app -J-Xms24m -J-Xmx512m -J-Dx=1", "-J-X", "-J-Xmx2g -J-Dx=1"));
		assertEquals("-ea", PatchConfAction.mergeOptions(" -ea ", "", ""));
		assertEquals("-Xmx1g", PatchConfAction.mergeOptions("", "-Xmx", "-Xmx1g"));
	}
}
