/*
 * Drives AutoUpdateScreen through the calls the installer makes, reading the radio buttons it
 * builds. One test stores frequency 2 in Demo.ini, sees the third button selected, picks the first
 * and checks that next writes 0 back through ConfigurationPropertiesStore. The other has no stored
 * value and checks that the configured default selects the first button.
 */
package com.fenmeria.install4j.autoupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.fenmeria.install4j.properties.ConfigurationPropertiesStore;
import com.install4j.api.context.InstallerContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 1: the screen starts on the installation's stored frequency, else on its default, and
 * writes the choice back.
 */
class AutoUpdateScreenTest {

	@TempDir
	Path dir;

	/**
	 * Product, vendor and context are set before createComponent, and willActivate and activated
	 * follow it, in the order the installer calls them; the buttons are collected in layout order,
	 * and an index matches a frequency value.
	 */
	private List<JRadioButton> show(final AutoUpdateScreen screen, final InstallerContext context) {
		screen.setProduct("Demo");
		screen.setVendor("Fenmeria");
		screen.setInstallerContext(context);
		final List<JRadioButton> buttons = Host.findAll(screen.createComponent(), JRadioButton.class);
		screen.willActivate();
		screen.activated();
		return buttons;
	}

	@Test
	void showsStoredFrequencyAndWritesChoice() throws Exception {
		Files.createDirectories(dir.resolve("stored"));
		// The stored properties file is named after the product, Demo.ini, inside the installation
		// directory.
		Files.writeString(dir.resolve("stored/Demo.ini"), "softwareupdate.schedule.frequency=2\n");
		final InstallerContext context = Host.installer(dir.resolve("stored").toFile());
		final AutoUpdateScreen screen = new AutoUpdateScreen();
		final List<JRadioButton> buttons = show(screen, context);
		assertTrue(buttons.get(2).isSelected());
		buttons.get(0).doClick();
		assertTrue(screen.next());
		// The default -1 makes a missing key fail instead of passing by accident as 0.
		assertEquals(0, ConfigurationPropertiesStore.getProperties(context).getProperty("softwareupdate.schedule.frequency", -1));
	}

	@Test
	void startsOnDefaultWithoutStoredFrequency() throws Exception {
		final AutoUpdateScreen screen = new AutoUpdateScreen();
		screen.setDefaultScheduleFrequency(0);
		assertTrue(show(screen, Host.installer(dir.toFile())).get(0).isSelected());
	}
}
