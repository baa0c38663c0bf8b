package com.fenmeria.install4j.workarounds;

import static com.fenmeria.install4j.Host.installer;
import static com.fenmeria.install4j.Host.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.fenmeria.install4j.xmx.DialogCloser;
import com.install4j.api.context.InstallerContext;

/**
 * Job 15: the installation folder is corrected on install; the static validation fails with the
 * reason of the first check that applies.
 */
class ValidateInstallationFolderActionTest {

	private static final String ID = (String) Host.VARIABLES.get("sys.applicationId");

	private static final ResourceBundle TEXTS = ResourceBundle.getBundle("com.fenmeria.install4j.workarounds.Bundle");

	@TempDir
	File dir;

	private final DialogCloser dialogs = new DialogCloser();

	@AfterEach
	void stopClosing() {
		dialogs.stop();
	}

	@Test
	void installUsesVersionFolderBesidePreviousInstallation() throws IOException {
		record(new File(dir, "4.0"), ID, "4.0", "42");
		final InstallerContext context = installer(dir);
		final ValidateInstallationFolderAction action = new ValidateInstallationFolderAction();
		action.init(context);
		assertTrue(action.install(context));
		assertEquals(new File(dir, "4.1"), context.getInstallationDirectory());
		assertEquals(List.of(), dialogs.texts);
	}

	@Test
	void installCorrectsContainingBeforeForeignBeforeInside() throws IOException {
		// a and b are foreign installations, b lies inside a; a contains b, b contains nothing
		final File a = record(new File(dir, "a"), "other", "1.0", "1");
		final File b = record(new File(a, "b"), "other", "1.0", "1");
		final File own = record(new File(dir, "own"), ID, "4.0", "42");
		final File defaultDirectory = new File(dir, "default");
		final InstallerContext context = installer(defaultDirectory);
		final File[][] corrections = {
				{ a, new File(a, "4.1") }, // is and contains one: a version folder
				{ b, defaultDirectory }, // is one and lies inside one: the default folder
				{ new File(b, "new"), b }, // inside one: its parent
				{ own, own } }; // the application's own installation: kept
		for (File[] correction : corrections) {
			context.setInstallationDirectory(correction[0]);
			new ValidateInstallationFolderAction().install(context);
			assertEquals(correction[1], context.getInstallationDirectory(), correction[0].getName());
		}
	}

	@Test
	void validationShowsReasonOfFirstCheckThatApplies() throws IOException {
		final File a = record(new File(dir, "a"), "other", "1.0", "1");
		final File b = record(new File(a, "b"), "other", "1.0", "1");
		record(new File(b, "c"), "other", "1.0", "1");
		final File file = new File(a, "file");
		Files.writeString(file.toPath(), "x");
		final InstallerContext context = installer(dir);
		// a file inside an installation, an installation inside one that contains one, an
		// installation that contains one, a folder that contains one
		for (File target : new File[] { file, b, a, dir }) {
			assertFalse(ValidateInstallationFolderAction.validateInstallationFolder(target, context));
		}
		assertEquals(List.of(TEXTS.getString("ValidateInstallationFolderIsFile"),
				TEXTS.getString("ValidateInstallationFolderIsInsideInstallation"),
				TEXTS.getString("ValidateInstallationFolderIsOtherInstallation"),
				TEXTS.getString("ValidateInstallationFolderContainsInstallations")), dialogs.texts);
	}

	@Test
	void validFolderStoresRootThatFailedSilentOneKeeps() throws IOException {
		final File own = record(new File(dir, "own"), ID, "4.0", "42");
		final InstallerContext context = installer(new File(dir, "new/sub"));
		assertTrue(ValidateInstallationFolderAction.validateInstallationFolder(context));
		// the top most folder that the installation creates
		assertEquals(new File(dir, "new"), ValidateInstallationFolderAction.getInstallationFolderRoot(context));
		assertFalse(ValidateInstallationFolderAction.validateInstallationFolder(new File(own, "sub"), context, true));
		assertEquals(new File(dir, "new"), ValidateInstallationFolderAction.getInstallationFolderRoot(context));
		// the application's own installation (an update) is valid
		assertTrue(ValidateInstallationFolderAction.validateInstallationFolder(own, context));
		assertEquals(List.of(), dialogs.texts);
	}
}
