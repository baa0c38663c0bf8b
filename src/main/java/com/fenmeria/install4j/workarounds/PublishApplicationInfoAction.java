package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallEnvironmentSetup;
import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.modules.utils.io.FileUtils;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.fenmeria.modules.utils.versioning.Version;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * This is an action to publish information such as install folder and version the installed application. The version
 * provider class and method are published as installer variables ({@link #VAR_NAME_VERSION_PROVIDER_CLASS} and
 * {@link #VAR_NAME_VERSION_PROVIDER_METHOD}). Under Windows the environment and registry entries are set up on
 * installation and removed on uninstallation. On installation the installation directory is tagged with the version
 * provided by the version provider.
 * 
 */
@OpenAPI
public class PublishApplicationInfoAction extends AbstractInstallOrUninstallAction 
{

	/**
	 * The name of the variable used to publish the class name of the utility class which provides the application full version.
	 */
	public static final String VAR_NAME_VERSION_PROVIDER_CLASS = "versionProviderClass";

	/**
	 * The name of the variable used to publish the name of the method which provides the application full version.
	 */
	public static final String VAR_NAME_VERSION_PROVIDER_METHOD = "versionProviderMethod";

	/**
	 * The version provider class containing the static version providing method.
	 */
	private String versionProviderClassName = "com.fenmeria.apps.delta2d.VersionInfo";

	/**
	 * The static version providing method.
	 */
	private String versionProviderMethodName = "getFullVersion";

	@Override
	public boolean install(final InstallerContext context) {

		// The variables are published on both install and uninstall, so the uninstaller sees the
		// same provider class and method.
		publishVariables(context);
		
		// Environment variables and registry entries are set only on Windows. The version file
		// below is written on every platform.
		if (Util.isWindows()) {

			final InstallEnvironmentSetup win = new InstallEnvironmentSetup(context);

			win.setHomeVariable();

			win.setJavaHomeVariable();

			win.createJavaRegistryKey();

			win.writeHomeRegistryValue();

			win.writeCurrentVersionValue();

			win.writeFullVersionValue();

		}

		writeVersionFile(context);

		return true;

	}

	@Override
	public boolean uninstall(final UninstallerContext context) {

		// The uninstall cleanup mirrors install: environment variables first, then registry
		// entries.
		publishVariables(context);

		if (Util.isWindows()) {

			final InstallEnvironmentSetup win = new InstallEnvironmentSetup(context);

			// cleanup registry

			win.removeHomeVariable();

			win.removeJavaHomeVariable();

			win.deleteJavaRegistryKey();

			win.deleteCurrentVersionValue();

			win.deleteVersionRegistryKey();

			win.deleteFullVersionValue();

		}

		return true;

	}

	private void publishVariables(Context context) {

		context.setVariable(VAR_NAME_VERSION_PROVIDER_CLASS, this.versionProviderClassName);

		context.setVariable(VAR_NAME_VERSION_PROVIDER_METHOD, this.versionProviderMethodName);

	}

	/**
	 * Writes the provided version to the version file and registers it for uninstallation.
	 * 
	 * @param context
	 *        the current context
	 */
	private void writeVersionFile(final InstallerContext context) {

		final Version version = InstallHelper.loadVersionFromCode(getVersionProviderClass(), getVersionProviderMethod(), context);

		FileWriter out = null;

		try {

			// Any existing version file is deleted and written again. It is registered so that the
			// uninstaller removes it.
			final File versionFile = new File(InstallHelper.getCurrentVersionFile(context));

			versionFile.delete();

			out = new FileWriter(versionFile);

			out.write(version.toString());

			InstallHelper.logInfo(this, "Tag installation directory with version " + version);

			context.registerUninstallFile(versionFile.getAbsoluteFile());
			
			// Permissions are granted to all users, so that later runs under other accounts can
			// read the tag.
			FileUtils.grantPermissionsForAll(versionFile, false);

		} catch (IOException ioEx) {

			ioEx.printStackTrace();

		}

		// The writer is closed in its own try, so it is also closed when the write fails.
		try {

			if (out != null) {

				out.close();

			}

		} catch (IOException ioEx) {

			ioEx.printStackTrace();

		}

	}

	/**
	 * @return the versionProviderClassName
	 */
	public String getVersionProviderClass() {

		return this.versionProviderClassName;

	}

	/**
	 * @param name
	 *        the versionProviderClassName to set
	 */
	public void setVersionProviderClass(final String name) {

		this.versionProviderClassName = name;

	}

	/**
	 * @return the versionProviderMethodName
	 */
	public String getVersionProviderMethod() {

		return this.versionProviderMethodName;

	}

	/**
	 * @param name
	 *        the versionProviderMethodName to set
	 */
	public void setVersionProviderMethod(final String name) {

		this.versionProviderMethodName = name;

	}

}
