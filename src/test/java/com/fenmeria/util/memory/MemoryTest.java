package com.fenmeria.util.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.environment.InstallHelper;
import com.install4j.api.context.Context;
import com.sun.management.OperatingSystemMXBean;

/**
 * Jobs 25 and 29: SimpleExit as the heap probe's child JVM, the memory heuristics, and the -Xmx
 * rewriting of launcher configuration files.
 */
class MemoryTest {

	@TempDir
	Path dir;

	@Test
	void heapProbeRunsSimpleExitInChildJvm() {
		// the 32-bit path starts SimpleExit with -Xmx64m; its exit code 0 accepts the maximum
		assertEquals(64, new HeapProbe(false).computeHeapSize(16, 64));
		// -Xmx1m is refused by the child JVM, so every probe fails and the minimum is kept
		assertEquals(0, new HeapProbe(false).computeHeapSize(0, 1));
		assertEquals(1 << 20, new HeapProbe(true).computeHeapSize(256, 1 << 20));
		assertThrows(IllegalArgumentException.class, () -> new HeapProbe(true).computeHeapSize(512, 256));
	}

	@Test
	void heuristicsBoundTheRecommendation() {
		long bytes = ((OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalPhysicalMemorySize();
		int physical = MemoryHeuristics.getPhysicalMemoryMb();
		assertEquals(bytes >> 20, physical);
		MemoryHeuristics heuristics = MemoryHeuristics.getInstance();
		// a 64-bit JVM accepts twice the physical memory without probing
		assertEquals(Math.max(2 * physical, 512), heuristics.getMaxHeap());
		assertEquals(256, heuristics.getRecommendedHeap(100, true));
		assertEquals(384, heuristics.getRecommendedHeap(512, true));
		assertEquals((int) (0.9 * heuristics.getMaxHeap()), heuristics.getRecommendedHeap(1 << 30, true));
	}

	@Test
	void unknownPhysicalMemoryGivesTheFloor() throws Exception {
		// a runtime without com.sun.management (one left out of a bundled JRE): the memory is unknown
		final ClassLoader loader = new URLClassLoader(new URL[] {
				MemoryHeuristics.class.getProtectionDomain().getCodeSource().getLocation(),
				Context.class.getProtectionDomain().getCodeSource().getLocation() }, null) {
			@Override
			protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.sun.management.")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		final Class<?> type = loader.loadClass(MemoryHeuristics.class.getName());
		assertEquals(-1, type.getMethod("getPhysicalMemoryMb").invoke(null));
		final Object heuristics = type.getMethod("getInstance").invoke(null);
		assertEquals(512, type.getMethod("getMaxHeap").invoke(heuristics));
		// the installer's upper bound for -Xmx
		assertEquals(512, loader.loadClass(InstallHelper.class.getName()).getMethod("getMaxXmx").invoke(null));
	}

	@Test
	void applyOptionsFileRewritesEveryXmxForm() throws IOException {
		String conf = "# default_options=\"-J-Xmx64m\"\n"
				+ "default_options = \"--branding app -J-Xms24m -J-Xmx512m\"\n"
				+ "run.args.extra=-Dfoo=1\n"
				+ "run.args=-Xmx256m  -ea\n"
				+ "-Xmx128m\n"
				+ "jdkhome=/opt/jdk\r\n";
		File file = dir.resolve("app.conf").toFile();
		Files.writeString(file.toPath(), conf);
		VmOptionsFile.applyOptionsFile(file.getPath(), "2g");

		assertEquals("# default_options=\"-J-Xmx64m\"\n"
				+ "default_options=\"--branding app -J-Xms24m -J-Xmx2g\"\n"
				+ "run.args.extra=-J-Xmx2g -Dfoo=1\n"
				+ "run.args=-Xmx2g -ea\n"
				+ "-Xmx2g\n"
				+ "jdkhome=/opt/jdk\n", Files.readString(file.toPath()));
		assertEquals(conf, Files.readString(dir.resolve("app.conf.bak")));
		// the commented line is skipped when the value is read back
		assertEquals("2g", VmOptionsFile.readXmxFromFile(file.getPath()));
		assertNull(VmOptionsFile.readXmxFromFile(file.getPath() + ".missing"));
	}

	@Test
	void parseMemorySizeGivesMegabytes() {
		String[] sizes = { "512m", "512MB", "2g", "2GB", "\"1024k\"", "4096kb", " 3145728 ", "3145728b" };
		int[] megabytes = { 512, 512, 2048, 2048, 1, 4, 3, 3 };
		for (int i = 0; i < sizes.length; i++) {
			assertEquals(megabytes[i], VmOptionsFile.parseMemorySize(sizes[i]), sizes[i]);
		}
		assertThrows(NumberFormatException.class, () -> VmOptionsFile.parseMemorySize("1.5g"));
	}
}
