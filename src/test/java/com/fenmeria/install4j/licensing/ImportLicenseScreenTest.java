/*
 * Drives ImportLicenseScreen with a context whose installation directory is a temporary folder.
 * Browsing goes through a modal JFileChooser answered by Host.answer, which records the chooser's
 * filter and start directory; next then copies the chosen file to license.lfk, after which the
 * screen is hidden. A path to a missing file makes next show an error and return false, a blank
 * path lets next pass without importing, and an existing license.lfk hides the screen from the
 * start.
 */
package com.fenmeria.install4j.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmeria.install4j.Host;
import com.fenmeria.modules.uiutils.swing.JFileChooser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: a license chosen with the panel's file chooser is copied to license.lfk in the
 * installation directory; from then on the screen is hidden.
 */
class ImportLicenseScreenTest {

	@TempDir
	Path dir;

	private ImportLicenseScreen screen;

	/**
	 * The installation directory is the app subfolder, so license.lfk is expected there;
	 * createComponent runs before willActivate and activated, in the order the installer calls
	 * them.
	 */
	private JComponent show() throws Exception {
		screen = new ImportLicenseScreen();
		screen.setInstallerContext(Host.installer(Files.createDirectories(dir.resolve("app")).toFile()));
		final JComponent panel = screen.createComponent();
		screen.willActivate();
		screen.activated();
		return panel;
	}

	@Test
	void browseAndImport() throws Exception {
		final File license = Files.writeString(dir.resolve("mine.lfk"), "key").toFile();
		final JComponent panel = show();
		assertFalse(screen.isHidden());
		final List<Object> seen = new ArrayList<>();
		// The answering thread starts before the click, because the modal chooser blocks the event
		// thread until it is closed.
		final Thread answers = Host.answer(dialog -> {
			final JFileChooser chooser = Host.findAll(dialog, JFileChooser.class).get(0);
			seen.add(chooser.getFileFilter());
			seen.add(chooser.getCurrentDirectory());
			chooser.setSelectedFile(license);
			chooser.approveSelection();
		});
		// The click runs on the event thread and returns once the chooser has been approved and
		// closed.
		SwingUtilities.invokeAndWait(Host.findAll(panel, JButton.class).get(0)::doClick);
		answers.join(5000);
		final FileFilter filter = (FileFilter) seen.get(0);
		// The filter must accept the .lfk file and reject a .txt file.
		assertTrue(filter.accept(license) && !filter.accept(new File("mine.txt")));
		// activated() opens the chooser in the installation directory
		assertEquals(dir.resolve("app").toFile().getCanonicalFile(), seen.get(1));
		assertTrue(screen.next());
		assertEquals("key", Files.readString(dir.resolve("app/license.lfk")));
		assertTrue(screen.isHidden());
	}

	@Test
	void missingFileStaysOnScreen() throws Exception {
		// The first text field found is the license path field.
		final JTextField path = Host.findAll(show(), JTextField.class).get(0);
		path.setText(dir.resolve("none.lfk").toString());
		final List<String> messages = new ArrayList<>();
		final Thread answers = Host.answer(Host.click("OK", messages));
		// The missing file keeps the screen in place: next returns false after the OK dialog is
		// answered.
		assertFalse(screen.next());
		answers.join(5000);
		assertTrue(messages.get(0).contains("The license file does not exist."), messages.get(0));
		// nothing entered: the import is left for later
		path.setText(" ");
		assertTrue(screen.next());
		// A blank import leaves no license.lfk behind, so the screen is still shown.
		assertFalse(screen.isHidden());
	}

	@Test
	void hiddenWhenLicenseExists() throws Exception {
		// The license is placed straight in the installation directory, so isHidden is true
		// without any component having been built.
		Files.writeString(dir.resolve("license.lfk"), "key");
		screen = new ImportLicenseScreen();
		screen.setInstallerContext(Host.installer(dir.toFile()));
		assertTrue(screen.isHidden());
	}
}
