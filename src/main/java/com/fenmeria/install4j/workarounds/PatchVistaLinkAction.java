/*
 * On Windows Vista only, retargets the launcher's existing program group and desktop shortcuts
 * when the launcher path has a Programme folder directly after a drive. The path is rewritten to
 * the same place under Program Files and resolved. Each existing link is recreated only if that
 * resolved file exists. install returns true on every path, so this action never stops the
 * installation.
 */
package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.InstallPaths;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.windows.WinFileSystem;

import java.io.File;
import java.io.IOException;

/**
 * If the install dir contains /Programme/ in its path the Windows Vista link must be recreated. 
 * 
 */
@OpenAPI
public class PatchVistaLinkAction extends AbstractInstallOrUninstallAction {

	/**
	 * @param context
	 *        the current context
	 */
	@Override
	public boolean install(final InstallerContext context) {

		if (Util.isWindowsVista()) {

			InstallPaths paths = new InstallPaths(context);

			if (paths.hasProgramGroup() || paths.hasDesktopLink()) {

				// The existing links are retargeted to the launcher file.
				File launcherFile = paths.getLauncherFile();

				// Backslashes become slashes so the search below matches Windows paths. For
				// example, C:\Programme\App\app.exe becomes C:/Programme/App/app.exe.
				String launcherPath = launcherFile.getAbsolutePath().replace('\\', '/');

				// The index must be above zero, so some text such as a drive letter comes before
				// the match. For C:/Programme/App/app.exe it is 1.
				if (launcherPath.indexOf(":/Programme/") > 0) {

					// The pattern has no regex metacharacters, so only the first occurrence is
					// swapped as literal text, giving C:/Program Files/App/app.exe.
					String programFilesPath = launcherPath.replaceFirst(":/Programme/", ":/Program Files/");

					try {

						File programFilesLauncher = (new File(programFilesPath)).getCanonicalFile();

						// Shortcuts change only when the rewritten path resolves to an existing
						// regular file; otherwise they are left as they are.
						if (programFilesLauncher.exists() && programFilesLauncher.isFile()) {

							if (paths.hasProgramGroup()) {

								createLink(paths.getProgramGroupLauncherLink(), programFilesLauncher);

							}

							if (paths.hasDesktopLink()) {

								createLink(paths.getDesktopLauncherLink(), programFilesLauncher);

							}

						}


					} catch (IOException ioEx) {

						ioEx.printStackTrace();

					}

				}

			}


		}

		return true;

	}

	private void createLink(File link, File target) {

		InstallHelper.logInfo(this, "Create link " + link + " to " + target);

		link.delete();

		WinFileSystem.createShellLink(link, target, target);

	}

	/**
	 * Nothing to do.
	 * 
	 * @param context
	 *        the current context
	 * 
	 * @return always true
	 */
	@Override
	public boolean uninstall(final UninstallerContext context) {

		return true;

	}

}
