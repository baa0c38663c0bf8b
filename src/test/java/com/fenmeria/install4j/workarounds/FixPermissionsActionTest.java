package com.fenmeria.install4j.workarounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

/**
 * Job 9: a system-wide installation is opened to all users; one in the user's home is left alone.
 */
class FixPermissionsActionTest {

	@TempDir
	File tmp;

	/**
	 * Validates a not yet existing root/opt/app (which stores root as installation.folder.root),
	 * then creates the installation with files 600 and dirs 700 and a sibling of opt, and fixes it.
	 */
	private File install(final File root) throws Exception {
		final File app = new File(root, "opt/app");
		final InstallerContext context = Host.installer(app);
		assertTrue(ValidateInstallationFolderAction.validateInstallationFolder(app, context, true));
		assertEquals(root, ValidateInstallationFolderAction.getInstallationFolderRoot(context));
		for (final String name : new String[] { "opt/app/lib/sub/a.jar", "other/b.txt" }) {
			final File file = new File(root, name);
			file.getParentFile().mkdirs();
			Files.writeString(file.toPath(), name);
			chmod(file, "rw-------");
			for (File d = file.getParentFile(); !d.equals(tmp); d = d.getParentFile()) {
				chmod(d, "rwx------");
			}
		}
		final FixPermissionsAction action = new FixPermissionsAction();
		action.init(context);
		assertTrue(action.install(context));
		return root;
	}

	private static void chmod(final File file, final String mode) throws Exception {
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString(mode));
	}

	private static String mode(final File root, final String name) throws Exception {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(root, name).toPath()));
	}

	@Test
	void systemWideInstallationIsOpenedToAllUsersUpToItsRoot() throws Exception {
		final String home = System.getProperty("user.home");
		System.setProperty("user.home", new File(tmp, "home").getPath());
		try {
			final File root = install(new File(tmp, "sys"));
			assertEquals("rw-rw-r--", mode(root, "opt/app/lib/sub/a.jar"));
			for (final String dir : new String[] { "opt/app/lib/sub", "opt/app/lib", "opt/app", "opt", "." }) {
				assertEquals("rwxrwxr-x", mode(root, dir), dir);
			}
			// folders between the root and the installation are changed one by one, not their siblings
			assertEquals("rwx------", mode(root, "other"));
			assertEquals("rw-------", mode(root, "other/b.txt"));
		}
		finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	void installationInUserHomeKeepsItsPermissions() throws Exception {
		final String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getPath());
		try {
			final File root = install(new File(tmp, "sys"));
			assertEquals("rw-------", mode(root, "opt/app/lib/sub/a.jar"));
			assertEquals("rwx------", mode(root, "opt/app"));
		}
		finally {
			System.setProperty("user.home", home);
		}
	}
}
