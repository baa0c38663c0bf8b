/*
 * Calls ImportLicensePanel.main, then finds the visible frame that holds the panel among all
 * windows, disposes it, and compares the browse button and the two text panes with the texts of
 * the licensing Bundle. The look and feel is saved before main and restored afterwards.
 */
package com.fenmeria.install4j.licensing;

import static com.fenmeria.install4j.Host.findAll;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Job 21: ImportLicensePanel's main shows the panel in a window.
 */
class ImportLicensePanelMainTest {

	@Test
	void mainShowsPanel() throws Exception {
		final ResourceBundle texts = ResourceBundle.getBundle("com.fenmeria.install4j.licensing.Bundle");
		// main may install its own look and feel, so the current one is saved here and restored
		// right after.
		final LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		ImportLicensePanel.main(new String[0]);
		UIManager.setLookAndFeel(lookAndFeel);
		for (Window window : Window.getWindows()) {
			if (window instanceof JFrame && window.isVisible() && !findAll(window, ImportLicensePanel.class).isEmpty()) {
				// The frame is disposed first so it does not stay open; its component tree can
				// still be searched afterwards.
				window.dispose();
				assertEquals(texts.getString("ImportLicenseBrowse"), findAll(window, JButton.class).get(0).getText());
				// the info text for the sample product, then the now and later hints in one paragraph
				assertEquals(texts.getString("ImportLicenseInfo").replace("{0}", "Delta2D")
						+ texts.getString("ImportLicenseNow") + " " + texts.getString("ImportLicenseLater"),
						findAll(window, JTextPane.class).get(0).getText() + findAll(window, JTextPane.class).get(1).getText());
				return;
			}
		}
		// Reached only if no visible frame holds the panel.
		throw new AssertionError("no ImportLicensePanel window");
	}
}
