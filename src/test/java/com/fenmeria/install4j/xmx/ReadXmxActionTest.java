package com.fenmeria.install4j.xmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.fenmeria.install4j.environment.InstallHelper;
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.context.InstallerContext;

/**
 * Job 16 (as on Linux): -Xmx from the previous installation's etc/demo.conf, else the
 * recommendation from RAM.
 */
class ReadXmxActionTest {

	@TempDir
	File dir;

	private String registry;

	@BeforeEach
	void registerInstallations() {
		registry = System.setProperty(ApplicationRegistry.REGISTRY_PROPERTY, dir.getPath());
	}

	@AfterEach
	void restoreRegistry() {
		if (registry == null) {
			System.clearProperty(ApplicationRegistry.REGISTRY_PROPERTY);
		}
		else {
			System.setProperty(ApplicationRegistry.REGISTRY_PROPERTY, registry);
		}
	}

	/** Installs version 4.0 from media set mediaSetId with -Xmx1536m; returns what 4.1 reads. */
	private String readXmx(final String mediaSetId, final String initialXmx32, final String initialXmx64)
			throws IOException {
		final File previous = Host.record(new File(dir, "4.0"), (String) Host.VARIABLES.get("sys.applicationId"),
				"4.0", mediaSetId);
		new File(previous, "etc").mkdirs();
		Files.writeString(new File(previous, "etc/demo.conf").toPath(),
				"# -Xmx64m\ndefault_options=\"-J-Xms64m -J-Xmx1536m\"\n");
		final InstallerContext context = Host.installer(new File(dir, "4.1"));
		final ReadXmxAction action = new ReadXmxAction();
		action.setInitialXmx32(initialXmx32);
		action.setInitialXmx64(initialXmx64);
		action.init(context);
		assertTrue(action.install(context));
		return InstallHelper.getXmxSetting(context);
	}

	@Test
	void takesXmxOfPreviousInstallation() throws IOException {
		assertEquals("1536M", readXmx("42", "768", "1024"));
	}

	@Test
	void recommendsFromRamForInitialValueOrForeignInstallation() throws IOException {
		final String recommended = InstallHelper.getRecommendedXmx() + "M";
		// 1536 is the initial value of this JVM's bitness only, so the other one keeps 1536M
		final boolean is64 = "64".equals(System.getProperty("sun.arch.data.model"));
		assertEquals(is64 ? recommended : "1536M", readXmx("42", "768", "1536"));
		assertEquals(is64 ? "1536M" : recommended, readXmx("42", "1536", "1024"));
		// the same application from another media set is a foreign installation
		assertEquals(recommended, readXmx("43", "768", "1024"));
	}
}
