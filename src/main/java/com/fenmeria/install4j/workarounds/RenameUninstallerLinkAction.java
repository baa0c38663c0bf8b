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

/**
 * This action replaces the shortcut to the uninstaller with one named "Uninstall &lt;NAME&gt;" and removes the
 * "Settings Uninstall" shortcut.
 * 
 */
@OpenAPI
public class RenameUninstallerLinkAction extends AbstractInstallOrUninstallAction {

	/**
	 * @param context
	 *        the current context
	 */
	@Override
	public boolean install(final InstallerContext context) {

		InstallPaths paths = new InstallPaths(context);
		
		// Boolean.getBoolean reads the system property "r". The paths are logged only when that
		// property is "true".
		if (Boolean.getBoolean("r")) {
			
			paths.logPaths();
			
		}

		if (Util.isWindows() && paths.hasProgramGroup()) {

			// create new uninstall link

			File oldLink = paths.getUninstallerLink();

			String oldName = oldLink.getAbsolutePath();

			if (oldLink.exists()) {

				// If the old link cannot be deleted now, it is deleted when the JVM exits.
				if (!oldLink.delete()) {

					oldLink.deleteOnExit();

				}

			}

			// For example, the application name "Foo" gives "Uninstall Foo.lnk" in the program
			// group.
			File link = new File(paths.getProgramGroupDir()
									, "Uninstall " + paths.getApplicationName() + ".lnk");

			String newName = link.getAbsolutePath();

			if (link.exists()) {

				link.delete();

			}

			WinFileSystem.createShellLink(link, paths.getUninstallerFile(), paths.getUninstallerFile());

			// The new link is registered so that the uninstaller removes it.
			context.registerUninstallFile(link);

			InstallHelper.logInfo(this, "Renamed uninstaller link from " + oldName + " to " + newName);
			
			File settingsUninstallLink = new File(paths.getProgramGroupDir(), "Settings Uninstall.lnk");
			
			// The delete is always attempted. If the file does not exist, it is only queued for
			// deletion at exit, which has no effect.
			if (!settingsUninstallLink.delete()) {
				
				settingsUninstallLink.deleteOnExit();
				
			}
			
		}

		return true;

	}

	/**
	 * Nothing to do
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
