package com.fenmeria.install4j.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * InstallHelper's checks of a folder against the installations recorded on disk: foreign to this
 * installer (application id 8125-2417-9876-5432, media file 42), inside one, holding one.
 */
class InstallHelperInstallationsTest {

	private static final String ID = "8125-2417-9876-5432";

	@TempDir
	Path dir;

	private File dir(final String name) {
		final File file = dir.resolve(name).toFile();
		file.mkdirs();
		return file;
	}

	@Test
	void isForeignInstall() throws Exception {
		final InstallerContext context = Host.installer(dir.toFile());
		final Object[][] cases = {
			// folder, its record (id, media set), result without and with fallback
			{ "empty", null, null, false, true },
			{ "other", "0000-1111", "42", true, true },
			{ "nomedia", ID, null, false, true },
			{ "othermedia", ID, "7", true, true },
			{ "same", ID, "42", false, false },
		};
		for (Object[] row : cases) {
			final File folder = dir((String) row[0]);
			if (row[1] != null) {
				Host.record(folder, (String) row[1], "4.0", (String) row[2]);
			}
			assertEquals(row[3], InstallHelper.isForeignInstall(folder, context), (String) row[0]);
			assertEquals(row[4], InstallHelper.isForeignInstall(folder, context, true), (String) row[0]);
		}
		assertFalse(InstallHelper.isForeignInstall(dir.resolve("missing").toFile(), context, true));
		// without a context every recorded installation is foreign
		assertTrue(InstallHelper.isForeignInstall(dir("same"), null, false));
	}

	@Test
	void insideAndContainingInstallations() throws Exception {
		final File installation = Host.record(dir("parent/app"), "0000-1111", "4.0", "42");
		assertTrue(InstallHelper.isInsideApplication(new File(installation, "lib/demo.jar")));
		assertFalse(InstallHelper.isInsideApplication(installation));
		assertTrue(InstallHelper.containsForeignInstall(dir("parent")));
		// only direct subfolders count
		assertFalse(InstallHelper.containsForeignInstall(dir.toFile()));
	}
}
