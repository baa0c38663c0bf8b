/*
 * Runs CreateSymlinkAction in a temporary installation directory holding lib/demo.txt and an empty
 * bin folder. A relative target is kept as written and resolved from the link's own directory, and
 * the link is registered for removal on uninstall. With resolve on, the target is made absolute
 * against the installation directory. A target missing from the link's directory makes install
 * return false and leaves no link.
 */
package com.fenmeria.install4j.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.fileinst.FileLogger;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: a link to a relative target (checked from the link's directory) or to the resolved
 * absolute target, registered for uninstall; no link to a missing target.
 */
class CreateSymlinkActionTest {

	@TempDir
	Path dir;

	/**
	 * The same layout is rebuilt for each call, and the context's installation directory is the
	 * temporary folder, so relative paths refer to it.
	 */
	private boolean link(final String file, final String linkFile, final boolean resolve) throws Exception {
		Files.createDirectories(dir.resolve("lib"));
		Files.createDirectories(dir.resolve("bin"));
		Files.writeString(dir.resolve("lib/demo.txt"), "demo");
		final CreateSymlinkAction action = new CreateSymlinkAction();
		action.setFile(new File(file));
		action.setLinkFile(new File(linkFile));
		action.setResolve(resolve);
		final InstallerContext context = Host.installer(dir.toFile());
		action.init(context);
		return action.install(context);
	}

	/**
	 * Whether the runtime's file installer will remove the file on uninstall.
	 */
	private static boolean registered(final Path file) throws Exception {
		// The runtime class is loaded by name and reached by reflection, and getInstance is
		// static, so it is invoked with a null target.
		final Class<?> state = Class.forName("com.install4j.runtime.installer.helper.fileinst.FileInstallerState");
		final Method instance = state.getMethod("getInstance");
		final Method logger = state.getMethod("getRollbackFileLogger");
		instance.setAccessible(true);
		logger.setAccessible(true);
		return ((FileLogger) logger.invoke(instance.invoke(null))).containsCreatedFile(file.toFile());
	}

	@Test
	void relativeLink() throws Exception {
		// From bin, ../lib/demo.txt points to the existing lib/demo.txt.
		assertTrue(link("../lib/demo.txt", "bin/demo", false));
		// The link stores the relative target text unchanged.
		assertEquals("../lib/demo.txt", Files.readSymbolicLink(dir.resolve("bin/demo")).toString());
		// Reading through the link returns the target's content, which proves the link resolves.
		assertEquals("demo", Files.readString(dir.resolve("bin/demo")));
		assertTrue(registered(dir.resolve("bin/demo")));
	}

	@Test
	void resolvedLink() throws Exception {
		// With resolve on, lib/demo.txt is taken from the installation directory and stored as an
		// absolute path.
		assertTrue(link("lib/demo.txt", "bin/demo", true));
		assertEquals(dir.resolve("lib/demo.txt").toString(), Files.readSymbolicLink(dir.resolve("bin/demo")).toString());
	}

	@Test
	void noLinkToMissingTarget() throws Exception {
		// relative to bin, not to the installation directory
		assertFalse(link("lib/demo.txt", "bin/demo", false));
		// NOFOLLOW_LINKS makes a dangling link count as existing, so this also proves no broken
		// link was left.
		assertFalse(Files.exists(dir.resolve("bin/demo"), LinkOption.NOFOLLOW_LINKS));
	}
}
