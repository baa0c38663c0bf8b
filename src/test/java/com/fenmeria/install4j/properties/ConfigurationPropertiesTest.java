/*
 * Tests how the read and write configuration actions merge the installation's Demo.ini with the
 * user's ~/.Demo/Demo.ini. Before each test user.home is pointed into the temp folder, and after
 * it the old value is put back. Each test writes both files by hand, runs the read action and then
 * the write action on one context, and reads the files back with Properties. The schedule keys
 * move from the user file into the installation only when the user file has a frequency, and
 * saving an emptied store deletes the installation's file.
 */
package com.fenmeria.install4j.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.install4j.api.context.InstallerContext;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 3 and the schedule reconciliation of ConfigurationPropertiesStore: Demo.ini of the
 * installation takes the update schedule from ~/.Demo/Demo.ini; saving drops it from there.
 */
class ConfigurationPropertiesTest {

	/**
	 * The key whose presence in the user file decides whether the schedule moves at all.
	 */
	private static final String FREQUENCY = "softwareupdate.schedule.frequency";

	private static final String LAST_CHECK = "softwareupdate.schedule.lastUpdateCheck";

	@TempDir
	Path dir;

	private String home;

	private Path ini;

	private Path userIni;

	@BeforeEach
	void homeInTempDir() throws IOException {
		// System.setProperty returns the previous value, which is kept so that restoreHome can put
		// it back. It has to be set before any action runs, so that ~/.Demo resolves inside the
		// temp folder.
		home = System.setProperty("user.home", dir.resolve("home").toString());
		// The installation folder is "app", the parent of ini, which readAndWrite passes to
		// Host.installer.
		ini = Files.createDirectories(dir.resolve("app")).resolve("Demo.ini");
		userIni = Files.createDirectories(dir.resolve("home/.Demo")).resolve("Demo.ini");
	}

	@AfterEach
	void restoreHome() {
		System.setProperty("user.home", home);
	}

	private static Properties read(final Path file) throws IOException {
		final Properties properties = new Properties();
		try (FileReader in = new FileReader(file.toFile())) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Both actions share one context, and the write runs after the read, so it saves what the read
	 * loaded and merged.
	 */
	private InstallerContext readAndWrite() throws Exception {
		final InstallerContext context = Host.installer(ini.getParent().toFile());
		final ReadConfigurationPropertiesAction read = new ReadConfigurationPropertiesAction();
		read.init(context);
		assertTrue(read.install(context));
		final WriteConfigurationPropertiesAction write = new WriteConfigurationPropertiesAction();
		write.init(context);
		assertTrue(write.install(context));
		return context;
	}

	@Test
	void userScheduleMovesIntoInstallation() throws Exception {
		Files.writeString(ini, "a=1\n" + FREQUENCY + "=1\n");
		Files.writeString(userIni, FREQUENCY + "=2\n" + LAST_CHECK + "=123\nother=x\n");
		readAndWrite();
		final Properties installation = read(ini);
		assertEquals("1", installation.getProperty("a"));
		// The user's frequency 2 replaces the installation's 1, and the user's last check comes
		// along with it.
		assertEquals("2", installation.getProperty(FREQUENCY));
		assertEquals("123", installation.getProperty(LAST_CHECK));
		final Properties user = read(userIni);
		assertEquals("x", user.getProperty("other"));
		// Only the two schedule keys leave the user file, and any other user key stays.
		assertFalse(user.containsKey(FREQUENCY) || user.containsKey(LAST_CHECK), user.toString());
	}

	@Test
	void onlyAUserFrequencyCarriesTheSchedule() throws Exception {
		// no user frequency: its last check is neither taken nor dropped
		Files.writeString(ini, FREQUENCY + "=1\n");
		Files.writeString(userIni, LAST_CHECK + "=123\n");
		readAndWrite();
		assertEquals("1", read(ini).getProperty(FREQUENCY));
		assertNull(read(ini).getProperty(LAST_CHECK));
		assertEquals("123", read(userIni).getProperty(LAST_CHECK));
		// a user frequency without a last check keeps the installation's last check
		Files.writeString(ini, LAST_CHECK + "=7\n");
		Files.writeString(userIni, FREQUENCY + "=0\n");
		readAndWrite();
		assertEquals("0", read(ini).getProperty(FREQUENCY));
		assertEquals("7", read(ini).getProperty(LAST_CHECK));
	}

	@Test
	void emptiedPropertiesRemoveTheIniFile() throws Exception {
		Files.writeString(ini, "a=1\n");
		final InstallerContext context = Host.installer(ini.getParent().toFile());
		// Clearing the properties that the store returns empties what saveProperties then writes,
		// and an empty store means the file is removed.
		ConfigurationPropertiesStore.getProperties(context).clear();
		ConfigurationPropertiesStore.saveProperties(context);
		assertFalse(Files.exists(ini));
	}
}
