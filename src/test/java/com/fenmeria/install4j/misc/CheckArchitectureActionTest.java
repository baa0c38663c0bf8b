package com.fenmeria.install4j.misc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

/**
 * Job 6: off 64-bit Windows even a 32-bit installer goes on without asking.
 */
class CheckArchitectureActionTest {

	@Test
	void passesWithoutAskingOffWindows(@TempDir final File dir) throws Exception {
		final InstallerContext context = Host.installer(dir);
		final CheckArchitectureAction action = new CheckArchitectureAction();
		action.init(context);
		// a 32-bit VM alone does not ask: only on 64-bit Windows
		final String model = System.getProperty("sun.arch.data.model");
		System.setProperty("sun.arch.data.model", "32");
		try {
			assertFalse(CheckArchitectureAction.is32BitInstallerOn64BitSystem());
			assertTrue(action.install(context));
		}
		finally {
			System.setProperty("sun.arch.data.model", model);
		}
	}
}
