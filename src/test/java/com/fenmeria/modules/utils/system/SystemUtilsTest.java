/*
 * Checks the system helpers against the running JVM: the thread dump that SystemUtils.main prints
 * is captured by swapping System.out, the system.emulate.os property steers platform detection
 * while permission calls must leave the file untouched, and real chmod runs are checked by reading
 * POSIX modes back.
 */
package com.fenmeria.modules.utils.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.modules.utils.io.FileUtils;

/**
 * Job 24 (SystemUtils' main) and job 31's platform checks and chmod.
 */
class SystemUtilsTest {

	@TempDir
	Path dir;

	/**
	 * Gives the mode as nine characters, for example rw-r--r--, so assertions compare plain
	 * strings.
	 */
	private static String mode(Path path) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(path));
	}

	@Test
	void mainPrintsThreadDump() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			SystemUtils.main(new String[0]);
		} finally {
			// Restored in finally so a throwing main cannot leave later output going into the
			// buffer.
			System.setOut(out);
		}
		String dump = buffer.toString();
		assertTrue(dump.startsWith("Full thread dump Java " + System.getProperty("java.version")), dump);
		assertTrue(dump.contains(Thread.currentThread().getName()), dump);
	}

	@Test
	void platformChecksFollowEmulatedOs() throws IOException {
		File file = Files.createFile(dir.resolve("f")).toFile();
		// The property can be absent on some JVMs; the default 32 then makes the expected names
		// linux32 and windows32.
		String bits = System.getProperty("sun.arch.data.model", "32");
		// Snapshot compared after the emulated Windows calls to show they changed nothing.
		String before = mode(file.toPath());
		try {
			System.setProperty("system.emulate.os", "linux");
			assertTrue(SystemUtils.isXSystem());
			assertEquals("linux" + bits, SystemUtils.getPlatform());
			System.setProperty("system.emulate.os", "MacOS");
			assertEquals("macosx", SystemUtils.getPlatform());
			System.setProperty("system.emulate.os", "windows");
			assertEquals("windows" + bits, SystemUtils.getPlatform());
			// no chmod on Windows; icacls is not found here
			assertFalse(UnixUtils.changePermissions(file, "777"));
			assertFalse(FileUtils.grantPermissionsForAll(file, true));
		} finally {
			// Cleared in finally so the later checks and other tests see the real operating
			// system.
			System.clearProperty("system.emulate.os");
		}
		assertEquals(before, mode(file.toPath()));
		// the real system here is neither Windows nor macOS
		assertFalse(WindowsUtils.grantPermissions(file, true, WindowsSID.Everyone));
		assertEquals(null, SystemUtils.getSharedLicenseDir("Vendor", "Product", "1.2.3"));
		assertFalse(MacUtils.registerQuitHandler(() -> { }));
	}

	@Test
	void changePermissionsRunsChmod() throws IOException {
		Path folder = Files.createDirectories(dir.resolve("a b/c"));
		Path file = Files.createFile(folder.resolve("f"));
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r--r--"));
		// The recursive flag reaches the file two levels below the folder named a b, which has a
		// space in it: rw-r--r-- minus group and other rights leaves rw-------.
		assertTrue(UnixUtils.changePermissions(dir.resolve("a b").toFile(), "go-rwx", true));
		assertEquals("rw-------", mode(file));
		assertTrue(FileUtils.grantPermissionsForAll(file.toFile(), false));
		assertEquals("rwxr-xr-x", mode(file));
		// A path that does not exist gives false rather than an exception.
		assertFalse(UnixUtils.changePermissions(dir.resolve("missing").toFile(), "600"));
	}
}
