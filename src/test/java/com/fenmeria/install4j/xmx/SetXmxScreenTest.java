/*
 * Drives SetXmxScreen the way the installer does: show() builds an installer context whose chosen
 * -Xmx is 512M, creates the screen's component, keeps its first text field and runs willActivate
 * and activated. The tests then type into that field and call next, validate or the reset button,
 * and check the stored setting. A DialogCloser made with each test instance disposes every modal
 * dialog the screen raises and keeps its text, so error messages become assertions instead of
 * blocking the run; stopClosing cancels its timer. The last test starts SetXmxPanel's own window
 * through main and reads the frame it shows.
 */
package com.fenmeria.install4j.xmx;

import static com.fenmeria.install4j.Host.findAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenmeria.install4j.Host;
import com.fenmeria.install4j.environment.InstallHelper;
import com.install4j.api.context.InstallerContext;

/**
 * Jobs 17 and 20: -Xmx entered on the screen, or in SetXmxPanel's own window; the screen takes it
 * only strictly between the minimum and the maximum.
 */
class SetXmxScreenTest {

	/**
	 * The bundle the screen takes its messages from; expected dialog texts are built by replacing
	 * {0} by hand, so they match only while the messages use that placeholder.
	 */
	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.fenmeria.install4j.xmx.Bundle");

	/**
	 * Each test gets a new instance, so each starts its own polling timer, which stopClosing must
	 * cancel.
	 */
	private final DialogCloser dialogs = new DialogCloser();

	private InstallerContext context;

	private JTextField field;

	@AfterEach
	void stopClosing() {
		dialogs.stop();
	}

	/** Shows the screen as the installer does after ReadXmxAction chose 512M, with minXmx 256. */
	private SetXmxScreen show() throws IOException {
		context = Host.installer(new File("."));
		context.setVariable("fenmeria.xmx", "512M");
		final SetXmxScreen screen = new SetXmxScreen();
		screen.setMinXmx("256");
		screen.setInstallerContext(context);
		// The field is looked up before activation, so the same component is the one activation
		// later fills; show() returns with it holding 512, the variable without its unit.
		field = findAll(screen.createComponent(), JTextField.class).get(0);
		screen.willActivate();
		screen.activated();
		return screen;
	}

	@Test
	void screenTakesEnteredXmxAndResets() throws IOException {
		final SetXmxScreen screen = show();
		assertEquals("512", field.getText());
		field.setText("300");
		// The first button beside the field must put back the value read at activation, 512,
		// discarding the typed 300.
		findAll(field.getParent(), JButton.class).get(0).doClick();
		assertEquals("512", field.getText());
		field.setText("300");
		assertTrue(screen.next());
		assertEquals("300M", InstallHelper.getXmxSetting(context));
		// An accepted value raises no dialog.
		assertEquals(List.of(), dialogs.texts);
	}

	@Test
	void xmxMustLieStrictlyBetweenMinAndMax() throws IOException {
		final SetXmxScreen screen = show();
		// Both bounds are exclusive: with minXmx 256, 257 and max - 1 pass while 256 and max fail.
		final int max = InstallHelper.getMaxXmx();
		for (String valid : new String[] { "257", String.valueOf(max - 1) }) {
			field.setText(valid);
			assertTrue(screen.validate(), valid);
		}
		// Each failing next shows one dialog, in this order: too small, too large, then invalid
		// for "512m", which is not a plain number.
		for (String invalid : new String[] { "256", String.valueOf(max), "512m" }) {
			field.setText(invalid);
			assertFalse(screen.next(), invalid);
		}
		// No next succeeded, so the setting is still the 512M that show() put in.
		assertEquals("512M", InstallHelper.getXmxSetting(context));
		assertEquals(List.of(TEXTS.getString("SetXmxErrorTooSmall").replace("{0}", "256"),
				TEXTS.getString("SetXmxErrorTooLarge").replace("{0}", String.valueOf(max)),
				TEXTS.getString("SetXmxErrorInvalid")), dialogs.texts);
	}

	@Test
	void panelMainShowsRecommendedXmx() throws Exception {
		// Restored after main in case main installed a different look and feel, so later tests
		// keep the one they had.
		final LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
		SetXmxPanel.main(new String[0]);
		UIManager.setLookAndFeel(lookAndFeel);
		for (Window window : Window.getWindows()) {
			// Disposing before the assertions closes the window even when one fails; its
			// components can still be read afterwards.
			if (window instanceof JFrame && window.isVisible() && !findAll(window, SetXmxPanel.class).isEmpty()) {
				window.dispose();
				assertEquals(String.valueOf(InstallHelper.getRecommendedXmx()),
						findAll(window, JTextField.class).get(0).getText());
				assertTrue(findAll(window, JTextPane.class).get(0).getText().contains("SampleProduct"));
				return;
			}
		}
		// Reached only when no visible frame holds a SetXmxPanel.
		throw new AssertionError("no SetXmxPanel window");
	}
}
