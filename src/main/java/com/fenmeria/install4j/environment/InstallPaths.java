package com.fenmeria.install4j.environment;

import com.install4j.api.context.Context;

import java.io.File;

/**
 * The Windows paths of an installation: the launcher and uninstaller in the installation
 * directory, the program group and the shortcuts install4j creates for them. Each is derived
 * from the installation directory and the install4j variables of the context.
 */
public class InstallPaths {

    private final Context context;

    public InstallPaths(final Context context) {
        this.context = context;
    }

    /**
     * True when the program group is not disabled (installer variable sys.programGroupDisabled)
     * and its directory is known (installer variable sys.programGroupDir).
     */
    public boolean hasProgramGroup() {
        return !context.getBooleanVariable("sys.programGroupDisabled") && getProgramGroupDir() != null;
    }

    /**
     * The program group directory from the installer variable sys.programGroupDir, or null.
     */
    public File getProgramGroupDir() {
        return getDirVariable("sys.programGroupDir");
    }

    /**
     * True when the launcher's link exists on the desktop (installer variable sys.desktopDir).
     */
    public boolean hasDesktopLink() {
        final File link = getDesktopLauncherLink();
        return link != null && link.exists();
    }

    /**
     * The product's launcher, &lt;product&gt;.exe in the installation directory.
     */
    public File getLauncherFile() {
        return new File(context.getInstallationDirectory(), InstallHelper.getProductName(context) + ".exe");
    }

    /**
     * The launcher's link in the program group, &lt;product&gt;.lnk.
     */
    public File getProgramGroupLauncherLink() {
        return getLink(getProgramGroupDir(), InstallHelper.getProductName(context));
    }

    /**
     * The launcher's link on the desktop, &lt;product&gt;.lnk.
     */
    public File getDesktopLauncherLink() {
        return getLink(getDirVariable("sys.desktopDir"), InstallHelper.getProductName(context));
    }

    /**
     * install4j's uninstaller, uninstall.exe in the installation directory.
     */
    public File getUninstallerFile() {
        return new File(context.getInstallationDirectory(), "uninstall.exe");
    }

    /**
     * The uninstaller's link that install4j puts in the program group: its menu entry
     * "UninstallerMenuEntry" ("{0} Uninstaller") for the application name, with .lnk.
     */
    public File getUninstallerLink() {
        return getLink(getProgramGroupDir(), context.getMessage("UninstallerMenuEntry", getApplicationName()));
    }

    /**
     * The application's full name, compiler variable sys.fullName.
     */
    public String getApplicationName() {
        return context.getCompilerVariable("sys.fullName");
    }

    public void logPaths() {
        InstallHelper.logInfo(this, "Application name: " + getApplicationName());
        InstallHelper.logInfo(this, "Launcher: " + getLauncherFile());
        InstallHelper.logInfo(this, "Uninstaller: " + getUninstallerFile());
        InstallHelper.logInfo(this, "Program group: " + getProgramGroupDir() + " (" + hasProgramGroup() + ")");
        InstallHelper.logInfo(this, "Program group launcher link: " + getProgramGroupLauncherLink());
        InstallHelper.logInfo(this, "Uninstaller link: " + getUninstallerLink());
        InstallHelper.logInfo(this, "Desktop launcher link: " + getDesktopLauncherLink() + " (" + hasDesktopLink() + ")");
    }

    // The variable may hold a File or a path string.
    private File getDirVariable(final String name) {
        final Object value = context.getVariable(name);
        return (value != null && !value.toString().isEmpty()) ? new File(value.toString()) : null;
    }

    private static File getLink(final File dir, final String name) {
        return (dir != null) ? new File(dir, name + ".lnk") : null;
    }
}
