/*
 * Writes and removes the installed application's Windows footprint: two home environment
 * variables, a registry key named after the bundled JRE's java.exe, and machine-wide registry
 * values under a vendor/product key that record the home directory, the current version and the
 * full version. The constructor derives every path, key and variable name once from the install4j
 * Context. Each public method then touches only its own precomputed name, and setters pair with
 * removers. Each action method catches the exceptions it guards against and prints the stack trace
 * instead of rethrowing, so one failing step does not stop the callers' later steps.
 */
package com.fenmeria.install4j.environment;

import com.fenmeria.modules.utils.versioning.Version;
import com.install4j.api.context.Context;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinEnvVars;
import com.install4j.api.windows.WinRegistry;

import java.io.File;
import java.io.IOException;

/**
 * Environment Setup Actions.
 */
public final class InstallEnvironmentSetup {

	private final Context context;
	private final String installDir;
	private final String jreDir;
	private final String javaExecutablePath;
	private final String javaRegistryKey;
	private final String vendorRegistryKey;
	private final String versionRegistryKey;
	private final String versionString;
	private final String homeVariableName;
	private final String javaHomeVariableName;
	private final String shortNameUpper;

	/**
	 * Example: installation directory C:\App and short name "app" give jreDir C:\App\jre and java
	 * path C:\App\jre\bin\java.exe. They also give the key suffix C:/App/jre/bin/java.exe and the
	 * variables APP_HOME and APP_JAVA_HOME.
	 */
	public InstallEnvironmentSetup(Context context) {
		this.context = context;
		this.installDir = context.getInstallationDirectory().getAbsolutePath();
		this.jreDir = new File(installDir, "jre").getAbsolutePath();
		this.javaExecutablePath = new File(jreDir, "bin\\java.exe").getAbsolutePath();
		// Backslashes in the executable path become forward slashes, so the whole path forms one
		// key name below locatedjvms instead of being split into nested registry subkeys.
		this.javaRegistryKey = "SOFTWARE\\ej-technologies\\exe4j\\locatedjvms\\"
				+ javaExecutablePath.replace('\\', '/');
		this.vendorRegistryKey = "SOFTWARE\\" + context.getCompilerVariable("fenmeria.vendor") + "\\"
				+ context.getCompilerVariable("fenmeria.product");
		this.versionString = context.getCompilerVariable("fenmeria.version");
		// The version key nests under the vendor key, so CurrentVersion sits on the shared vendor
		// key while Home and FullVersion are stored per version.
		this.versionRegistryKey = vendorRegistryKey + "\\" + versionString;
		this.shortNameUpper = context.getCompilerVariable("sys.shortName").toUpperCase();
		this.homeVariableName = shortNameUpper + "_HOME";
		this.javaHomeVariableName = shortNameUpper + "_JAVA_HOME";
	}

	public final void setHomeVariable() {
		try {
			WinEnvVars.set(homeVariableName, installDir);
			InstallHelper.logInfo(this, "Set env." + homeVariableName + "=" + installDir);
		} catch (IOException err) {
			err.printStackTrace();
		}
	}

	/**
	 * Clears the variable through WinEnvVars, then deletes the value directly from the machine
	 * environment key under ControlSet001. The deletion runs even if clearing failed, because each
	 * step has its own try.
	 */
	public final void removeHomeVariable() {
		try {
			WinEnvVars.set(homeVariableName, "");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			WinRegistry.deleteValue(RegistryRoot.HKEY_LOCAL_MACHINE,
					"SYSTEM\\ControlSet001\\Control\\Session Manager\\Environment", homeVariableName);
			InstallHelper.logInfo(this, "Delete env." + homeVariableName);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void setJavaHomeVariable() {
		try {
			WinEnvVars.set(javaHomeVariableName, jreDir);
			InstallHelper.logInfo(this, "Set env." + javaHomeVariableName + "=" + jreDir);
		} catch (IOException err) {
			err.printStackTrace();
		}
	}

	public final void removeJavaHomeVariable() {
		try {
			WinEnvVars.set(javaHomeVariableName, "");
		} catch (IOException err) {
			err.printStackTrace();
		}
		try {
			WinRegistry.deleteValue(RegistryRoot.HKEY_LOCAL_MACHINE,
					"SYSTEM\\ControlSet001\\Control\\Session Manager\\Environment", javaHomeVariableName);
			InstallHelper.logInfo(this, "Delete env." + javaHomeVariableName);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void createJavaRegistryKey() {
		try {
			WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, javaRegistryKey);
			InstallHelper.logInfo(this, "Create registry key HKLM\\" + javaRegistryKey);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void deleteJavaRegistryKey() {
		try {
			WinRegistry.deleteKey(RegistryRoot.HKEY_LOCAL_MACHINE, javaRegistryKey, false);
			InstallHelper.logInfo(this, "Delete registry key HKLM\\" + javaRegistryKey);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void writeHomeRegistryValue() {
		try {
			// Creating the key first lets the value be written even when the version key does not
			// exist yet, as on a first install.
			WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey);
			WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey, "Home", installDir);
			InstallHelper.logInfo(this, "Set registry value HKLM\\" + versionRegistryKey + "\\Home=" + installDir);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void deleteVersionRegistryKey() {
		try {
			WinRegistry.deleteKey(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey, false);
			InstallHelper.logInfo(this, "Delete registry key HKLM\\" + versionRegistryKey);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void writeCurrentVersionValue() {
		try {
			WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, vendorRegistryKey);
			WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, vendorRegistryKey, "CurrentVersion", versionString);
			InstallHelper.logInfo(this, "Set registry value HKLM\\" + vendorRegistryKey + "\\CurrentVersion" + "="
					+ versionString);
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void deleteCurrentVersionValue() {
		try {
			WinRegistry.deleteValue(RegistryRoot.HKEY_LOCAL_MACHINE, vendorRegistryKey, "CurrentVersion");
			InstallHelper.logInfo(this, "Delete registry value HKLM\\" + vendorRegistryKey + "\\CurrentVersion");
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void writeFullVersionValue() {
		try {
			// The provider class and method names are installer variables read at run time rather
			// than compiler variables. If loading the version throws, the catch is reached before
			// any registry change is made.
			String versionProviderClass = (String) context.getVariable("versionProviderClass");
			String versionProviderMethod = (String) context.getVariable("versionProviderMethod");
			Version version = InstallHelper.loadVersionFromCode(versionProviderClass, versionProviderMethod, context);
			WinRegistry.createKey(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey);
			WinRegistry.setValue(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey, "FullVersion", version.toString());
			InstallHelper.logInfo(this, "Set registry value HKLM\\" + versionRegistryKey + "\\FullVersion" + "="
					+ version.toString());
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	public final void deleteFullVersionValue() {
		try {
			WinRegistry.deleteValue(RegistryRoot.HKEY_LOCAL_MACHINE, versionRegistryKey, "FullVersion");
			InstallHelper.logInfo(this, "Delete registry value HKLM\\" + versionRegistryKey + "\\FullVersion");
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

}
