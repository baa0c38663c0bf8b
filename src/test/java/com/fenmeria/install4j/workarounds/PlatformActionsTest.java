/*
 * Tests three platform-specific actions and InstallPaths in a stub context laid out like a Windows
 * installation under the temp folder. windowsContext creates the installation folder, a launcher
 * under "Program Files", a program group with three links and an empty desktop, and passes the
 * group and desktop through the installer variables. The actions must leave listeners, uninstall
 * files, links and the desktop unchanged. InstallPaths is checked for its file and link locations
 * and for its program-group and desktop-link rules, and patchWindow is checked on a frame of its
 * own.
 */
package com.fenmeria.install4j.workarounds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.environment.InstallPaths;
import com.fenmeria.install4j.Host;
import com.fenmeria.stubs.StubContext;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;

/**
 * Jobs 10, 12 and 14: off macOS and Windows the actions return at their platform check and change
 * nothing, in a context shaped like a Windows installation (program group, desktop, Programme).
 */
class PlatformActionsTest {

	@TempDir
	File tmp;

	/**
	 * Both are set on each windowsContext call, so they are only read after it.
	 */
	private File group;
	private File desktop;

	/**
	 * The program group is passed as a path string and the desktop as a File.
	 */
	private InstallerContext windowsContext(final Map installerVariables) throws Exception {
		final File app = new File(tmp, "C/Programme/Demo");
		Files.createDirectories(app.toPath());
		Files.createDirectories(new File(tmp, "C/Program Files/Demo").toPath());
		Files.writeString(new File(tmp, "C/Program Files/Demo/Demo.exe").toPath(), "exe");
		group = Files.createDirectories(new File(tmp, "Start Menu/Demo").toPath()).toFile();
		desktop = Files.createDirectories(new File(tmp, "Desktop").toPath()).toFile();
		Files.writeString(new File(group, "Demo.lnk").toPath(), "old");
		Files.writeString(new File(group, "Demo 4.1 Uninstaller.lnk").toPath(), "old");
		Files.writeString(new File(group, "Settings Uninstall.lnk").toPath(), "old");
		installerVariables.put("sys.programGroupDir", group.getPath());
		installerVariables.put("sys.desktopDir", desktop);
		return StubContext.createInstallerContext(app, Host.VARIABLES, installerVariables);
	}

	@Test
	void windowsAndMacActionsReturnAtTheirPlatformCheck() throws Exception {
		final InstallerContext context = windowsContext(new HashMap());
		for (final AbstractInstallOrUninstallAction action : new AbstractInstallOrUninstallAction[] {
				new PatchAquaUIAction(), new PatchVistaLinkAction(), new RenameUninstallerLinkAction() }) {
			action.init(context);
			// The simple class name tells which action returned false.
			assertTrue(action.install(context), action.getClass().getSimpleName());
		}
		assertTrue(StubContext.of(context).getInstallerEventListeners().isEmpty());
		assertTrue(StubContext.of(context).getUninstallFiles().isEmpty());
		// Three links with their old content and an empty desktop show that no link was renamed,
		// rewritten or created.
		assertEquals(3, group.list().length);
		assertEquals("old", Files.readString(new File(group, "Demo.lnk").toPath()));
		assertEquals(0, desktop.list().length);
	}

	@Test
	void installPathsOfAWindowsInstallation() throws Exception {
		final InstallerContext context = windowsContext(new HashMap());
		final InstallPaths paths = new InstallPaths(context);
		final File app = context.getInstallationDirectory();
		assertTrue(paths.hasProgramGroup());
		// The launcher is expected in the installation folder even though Demo.exe was written
		// only under "Program Files".
		assertEquals(new File(app, "Demo.exe"), paths.getLauncherFile());
		assertEquals(new File(app, "uninstall.exe"), paths.getUninstallerFile());
		assertEquals(new File(group, "Demo.lnk"), paths.getProgramGroupLauncherLink());
		// The uninstaller link name carries the version, as in the link that windowsContext wrote.
		assertEquals(new File(group, "Demo 4.1 Uninstaller.lnk"), paths.getUninstallerLink());
		// the desktop link counts only once it exists
		assertFalse(paths.hasDesktopLink());
		// The desktop link path exists before the file does, and writing the file is what makes
		// hasDesktopLink true.
		Files.writeString(paths.getDesktopLauncherLink().toPath(), "lnk");
		assertTrue(paths.hasDesktopLink());

		final Map disabled = new HashMap();
		disabled.put("sys.programGroupDisabled", "true");
		// The disabled flag turns off the program group even though its folder exists.
		assertFalse(new InstallPaths(windowsContext(disabled)).hasProgramGroup());
		final Map none = new HashMap();
		none.put("sys.programGroupDir", "");
		// An empty group folder, with no compiler variables at all, means there is no program
		// group.
		final InstallerContext noGroup = StubContext.createInstallerContext(app, new HashMap(), none);
		assertFalse(new InstallPaths(noGroup).hasProgramGroup());
	}

	@Test
	void separatorsOfAPatchedWindowAreTwoPixelsHigh() {
		final JFrame window = new JFrame();
		final JPanel panel = new JPanel(null);
		final JSeparator separator = new JSeparator();
		// The separator starts 12 pixels high; patchWindow has to bring its height down to 2 while
		// keeping its width of 400.
		separator.setSize(400, 12);
		panel.add(separator);
		window.getContentPane().add(panel);
		new PatchAquaUIAction().patchWindow(window);
		window.dispose();
		assertEquals(new Dimension(400, 2), separator.getSize());
		assertEquals(new Dimension(400, 2), separator.getPreferredSize());
		// The minimum width is 0, so only the height is fixed.
		assertEquals(new Dimension(0, 2), separator.getMinimumSize());
	}
}
