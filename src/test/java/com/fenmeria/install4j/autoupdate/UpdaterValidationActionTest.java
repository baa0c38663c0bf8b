/*
 * Runs UpdaterValidationAction with minimum version 3.5 against prepared installation folders. A
 * Demo.version file is preferred over a registry record, a version below the minimum shows one
 * modal message naming the version and folder and makes install return false, and a folder with
 * neither source reports version 0. Host.answer presses OK on the message so install can return.
 */
package com.fenmeria.install4j.autoupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 2: the installed version comes from Demo.version in the installation directory, else from
 * the registry; below minVersion the user gets a message and the action fails.
 */
class UpdaterValidationActionTest {

	@TempDir
	Path dir;

	/**
	 * Each call builds a fresh action and context for the given installation directory; init runs
	 * before install, as at runtime.
	 */
	private boolean install(final File installation) throws Exception {
		final UpdaterValidationAction action = new UpdaterValidationAction();
		action.setMinVersion("3.5");
		final InstallerContext context = Host.installer(installation);
		action.init(context);
		return action.install(context);
	}

	@Test
	void versionFileBeforeRegistry() throws Exception {
		Files.writeString(dir.resolve("Demo.version"), "4.1\n");
		// The file says 4.1 and the record says 3.0; passing shows the file is read first, because
		// 3.0 would fail against 3.5.
		assertTrue(install(Host.record(dir.toFile(), "8125-2417-9876-5432", "3.0", "42")));
	}

	@Test
	void olderVersionFailsWithMessage() throws Exception {
		final File registered = Host.record(dir.resolve("registered").toFile(), "8125-2417-9876-5432", "3.4", "42");
		final File versionFile = dir.resolve("file").toFile();
		versionFile.mkdirs();
		Files.writeString(versionFile.toPath().resolve("Demo.version"), "3.4");
		final File empty = dir.resolve("empty").toFile();
		empty.mkdirs();
		// no version file and no record: no version is installed
		final File[] installations = { registered, versionFile, empty };
		// The expected installed-version text for each folder, at the same index as installations.
		final String[] installed = { "3.4", "3.4", "0" };
		for (int i = 0; i < installations.length; i++) {
			final File installation = installations[i];
			final List<String> messages = new ArrayList<>();
			// The answering thread starts before install, because the modal message blocks install
			// until it is dismissed.
			final Thread answers = Host.answer(Host.click("OK", messages));
			assertFalse(install(installation));
			// The join is bounded at 5 seconds; exactly one recorded message then shows that a
			// single dialog appeared and was answered.
			answers.join(5000);
			assertEquals(1, messages.size());
			assertTrue(messages.get(0).contains("This update needs version 3.5 or later.")
					&& messages.get(0).contains("Version " + installed[i] + " of Demo is installed in " + installation.getPath()), messages.get(0));
		}
	}
}
