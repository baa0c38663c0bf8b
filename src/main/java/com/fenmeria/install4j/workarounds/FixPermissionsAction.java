package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.FilePermissions;
import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This action attempts to recover unreadable installations for all users.
 * 
 */
@OpenAPI
public class FixPermissionsAction extends AbstractInstallOrUninstallAction {

	/**
	 * Attempts to repair read permissions. Checks whether this installation is
	 * in user's home or in a system location.
	 * 
	 * <p>
	 * <b>Note:</b> does only anything under POSIX-compatible operating systems.
	 * </p>
	 * 
	 */
	public boolean install(InstallerContext context) {

		// Nothing is changed on Windows, and the action reports false there. Every other platform
		// goes on to the steps below.
		if (Util.isWindows()) {

			return false;

		}

		File installationDirectory = context.getInstallationDirectory()
				.getAbsoluteFile();

		InstallHelper.logInfo(this, "Fixing permissions of "
				+ installationDirectory);

		// These are the folders between the installation root and the installation directory. They
		// are fixed one at a time, never recursively, so that sibling folders keep their
		// permissions.
		List paths = collectInstallationPaths(installationDirectory, context);

		// Group ownership is changed before the mode bits. The "ug+w" grant below then also gives
		// write access to the admin group.
		if (Util.isMacosInstaller()
				&& InstallHelper
						.isInStandardApplicationsDir(installationDirectory)) {

			// The installation directory is changed with its whole tree. The folders above it are
			// changed only themselves.
			grantAdminAccess(installationDirectory, true);

			for (final Iterator it = paths.iterator(); it.hasNext();) {

				File path = (File) it.next();

				grantAdminAccess(path, false);

			}

		}

		// An installation inside the user's home keeps its permissions. Only system locations are
		// opened up to all users.
		if (!InstallHelper.isInUserHome(installationDirectory)) {

			fixFilePermissions(installationDirectory, true);

			for (final Iterator it = paths.iterator(); it.hasNext();) {

				File path = (File) it.next();

				fixFilePermissions(path, false);

			}

		}

		return true;

	}

	/**
	 * Collects the paths between installation root and the current
	 * installation directory.
	 * 
	 * @param currentInstallDir
	 *            the current selected installation folder in the installer
	 * @param context
	 *            the current context
	 * @return a list of the installation path folders
	 */
	private static List collectInstallationPaths(
			final File currentInstallDir, final Context context) {

		// If there is no root, the list is returned in the order given by getDirectoriesBetween,
		// and no root is added.
		final File installationRoot = ValidateInstallationFolderAction.getInstallationFolderRoot(context);

		final List paths = InstallHelper.getDirectoriesBetween(
						ValidateInstallationFolderAction.getInstallationFolderRoot(context)
						, currentInstallDir);

		// The installation root is added as last folder.
		if (installationRoot != null) {

			// The list must be modifiable, because reverse and add throw on a fixed or read-only
			// list.
			Collections.reverse(paths);

			paths.add(installationRoot);

		}

		return paths;

	}

	/**
	 * Attempts to grant the admin group access to the given folder.
	 * 
	 * @param folder
	 *            the folder
	 * @param recursive
	 *            pass <code>true</code> to apply the changes recursively,
	 *            otherwise apply only to the current folder
	 */
	private void grantAdminAccess(final File folder, final boolean recursive) {
				
			try {

				// ":admin" is chown syntax: the owner stays the same and the group becomes admin.
				// A failure is logged and the next path is still tried.
				FilePermissions.changeOwner(":admin", folder, recursive);

			} catch (final IOException ioEx) {

				InstallHelper.logException(this, ioEx);

			}

	}

	/**
	 * Attempts to grant read permissions to all users and write permissions to
	 * user and group. Additionally the executable flag is set for folders.
	 * 
	 * @param folder
	 *            the folder
	 * @param recursive
	 *            pass <code>true</code> to apply the changes recursively,
	 *            otherwise apply only to the current folder
	 */
	private void fixFilePermissions(final File folder, final boolean recursive) {
		
		try {

			// Each mode change has its own try, so a failure in one still lets the others run.
			FilePermissions.changeMode("a+r", folder, recursive);

		} catch (final IOException ioEx) {

			InstallHelper.logException(this, ioEx);

		}

		try {

			FilePermissions.changeMode("ug+w", folder, recursive);

		} catch (final IOException ioEx) {

			InstallHelper.logException(this, ioEx);

		}

		// Also apply recursively for folders. Directories always need executable flag in order to read any content

		if (recursive) {

			try {

				// In recursive mode only directories get the execute bit, so plain files do not
				// become executable.
				FilePermissions.changeDirectoryMode("a+x", folder);

			} catch (final IOException ioEx) {

				InstallHelper.logException(this, ioEx);

			}

		} else {

			try {

				// In non-recursive mode the path is one of the intermediate folders, so it needs
				// the execute bit to be traversed.
				FilePermissions.changeMode("a+x", folder, false);

			} catch (final IOException ioEx) {

				InstallHelper.logException(this, ioEx);

			}

		}

	}

	/**
	 * Does nothing and will always return <code>true</code>.
	 * 
	 */
	public boolean uninstall(UninstallerContext context) {

		return true;

	}

}
