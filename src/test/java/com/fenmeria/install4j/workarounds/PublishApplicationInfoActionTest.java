/*
 * Tests PublishApplicationInfoAction. It publishes a version provider's class and method as
 * installer variables, writes the version into Demo.version in the installation folder, and
 * registers that file for the uninstaller. The test class is public and has a public static
 * fullVersion, so the action can be given this class and method as its provider.
 */
package com.fenmeria.install4j.workarounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.fenmeria.stubs.StubContext;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

/**
 * Job 13 off Windows: the provider is published as installer variables and the installation is
 * tagged with &lt;product&gt;.version, which the uninstaller removes.
 */
public class PublishApplicationInfoActionTest {

	@TempDir
	File dir;

	/** The version provider for the test below. */
	public static String fullVersion() {
		// This value differs from the "4.1" fallback, so the file shows which source was used.
		return "4.1.7";
	}

	@Test
	void installTagsTheDirectoryWithTheCompilerVersionWhenNoProviderIsFound() throws Exception {
		// A stale tag shows that install replaces an existing file.
		final File old = new File(dir, "Demo.version");
		Files.writeString(old.toPath(), "3.0.0.0");
		final InstallerContext context = Host.installer(dir);
		final PublishApplicationInfoAction action = new PublishApplicationInfoAction();
		action.init(context);
		assertTrue(action.install(context));
		// With nothing set, these defaults are published; the class is not found here, so the file
		// gets "4.1" instead.
		assertEquals("com.fenmeria.apps.delta2d.VersionInfo", context.getVariable(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_CLASS));
		assertEquals("getFullVersion", context.getVariable(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_METHOD));
		assertEquals("4.1", Files.readString(old.toPath()));
		// Others are given read access to the tag; this check needs a POSIX file system.
		assertTrue(Files.getPosixFilePermissions(old.toPath()).contains(PosixFilePermission.OTHERS_READ));
		// The file is registered for removal with its absolute path.
		assertEquals(old.getAbsoluteFile(), StubContext.of(context).getUninstallFiles().get(0));
	}

	@Test
	void providerVersionIsWrittenAndUninstallPublishesTheSameProvider() throws Exception {
		final InstallerContext context = Host.installer(dir);
		final PublishApplicationInfoAction action = new PublishApplicationInfoAction();
		action.setVersionProviderClass(getClass().getName());
		action.setVersionProviderMethod("fullVersion");
		assertTrue(action.install(context));
		assertEquals("4.1.7", Files.readString(new File(dir, "Demo.version").toPath()));

		final UninstallerContext uninstall = StubContext.createUninstallerContext(dir, Host.VARIABLES, new HashMap());
		// A fresh uninstaller context gets the same provider variables from the action's settings.
		assertTrue(action.uninstall(uninstall));
		assertEquals(getClass().getName(), uninstall.getVariable(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_CLASS));
		assertEquals("fullVersion", uninstall.getVariable(PublishApplicationInfoAction.VAR_NAME_VERSION_PROVIDER_METHOD));
	}
}
