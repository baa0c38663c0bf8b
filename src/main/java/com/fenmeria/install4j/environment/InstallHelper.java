/*
 * Static installer helpers on the install4j API: they read product, vendor and version from
 * compiler variables, find the current installation and a previous one, and build paths to
 * per-product configuration files through VmOptionsFile. A previous version or directory comes
 * first from the install4j application registry and then from a fixed Windows registry key;
 * guessPreviousInstallDir instead derives one from the version string. The xmx setting is held in
 * an installer variable as text such as "2048M", and its recommended and upper values come from
 * MemoryHeuristics, cached in two static fields. Other helpers classify directories as foreign
 * installations, test path containment and log to both the install4j log and the console.
 */
package com.fenmeria.install4j.environment;

import com.fenmeria.modules.utils.versioning.Version;
import com.fenmeria.util.memory.MemoryHeuristics;
import com.fenmeria.util.memory.VmOptionsFile;
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.Util;
import com.install4j.api.context.Context;
import com.install4j.api.windows.RegistryRoot;
import com.install4j.api.windows.WinRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

public class InstallHelper {
    public static boolean isMacOs() {
        return System.getProperty("os.name").toLowerCase().startsWith("mac");
    }

    public static String getProductName(Context context) {
        return getCompilerVariable(context, "fenmeria.product");
    }

    public static String getVendorName(Context context) {
        return getCompilerVariable(context, "fenmeria.vendor");
    }

    /**
     * Looks up registry entries by the installer's application id. Only when that finds nothing
     * and the previous-id compiler variable is non-blank does it retry with that id. Returns the
     * first entry found, or null.
     */
    private static ApplicationRegistry.ApplicationInfo findApplicationInfo(Context context) {
        ApplicationRegistry.ApplicationInfo[] applicationInfoById;
        String previousId;
        if (((applicationInfoById = ApplicationRegistry.getApplicationInfoById(context.getApplicationId())) == null || applicationInfoById.length == 0) && (previousId = context.getCompilerVariable("fenmeria.previous.id")) != null && !previousId.trim().isEmpty()) {
            applicationInfoById = ApplicationRegistry.getApplicationInfoById(previousId);
        }
        ApplicationRegistry.ApplicationInfo applicationInfo = null;
        if (applicationInfoById != null && applicationInfoById.length > 0) {
            applicationInfo = applicationInfoById[0];
        }
        return applicationInfo;
    }

    public static String getVersion(Context context) {
        return getCompilerVariable(context, "fenmeria.version");
    }

    /**
     * The Windows registry is consulted only when the install4j registry gives null, so an empty
     * version from the first source is kept as is.
     */
    private static String getPreviousVersion(Context context) {
        String registeredVersion;
        if ((registeredVersion = getRegisteredVersion(context)) == null) {
            registeredVersion = getWinRegistryVersion();
        }
        return registeredVersion;
    }

    private static String getRegisteredVersion(Context context) {
        String version = null;
        ApplicationRegistry.ApplicationInfo applicationInfo;
        if ((applicationInfo = findApplicationInfo(context)) != null) {
            version = applicationInfo.getVersion();
        }
        return version;
    }

    /**
     * Reads CurrentVersion under a fixed HKLM key. Any Throwable yields null, including a
     * ClassCastException when the value is not a String.
     */
    private static String getWinRegistryVersion() {
        try {
            return (String)WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\DECODON\\Delta2D", "CurrentVersion");
        }
        catch (Throwable t) {
            return null;
        }
    }

    // Derives the preceding release from the current "major.minor" version; a x.0 release of 4 follows 3.6.
    private static String guessPreviousVersion(Context context) {
        String version;
        if (isVersionString(version = getCompilerVariable(context, "fenmeria.version"))) {
            try {
                // Only the single character at index 2 is the minor number. Worked cases: "5.2"
                // gives "5.1", "5.12" gives "5.0", "4.0" gives "3.6", and "5.0" falls through to
                // null.
                final int minor;
                if ((minor = Integer.parseInt(new StringBuilder().append(version.charAt(2)).toString())) > 0) {
                    return version.charAt(0) + "." + (minor - 1);
                }
                if (version.charAt(0) == '4') {
                    return "3.6";
                }
            }
            catch (NumberFormatException ex) {}
        }
        return null;
    }

    /**
     * Goes two levels up from the absolute path, so "/opt/app/bin/launcher" gives "/opt/app". The
     * path needs at least two ancestors, or getParentFile returns null and the chain throws.
     * Canonicalizing resolves links and "..", and on IOException the plain absolute grandparent is
     * used instead.
     */
    public static String getInstallRoot(final String path) {
        File parentFile;
        try {
            parentFile = new File(path).getAbsoluteFile().getParentFile().getParentFile().getCanonicalFile();
        }
        catch (IOException ex) {
            parentFile = new File(path).getAbsoluteFile().getParentFile().getParentFile();
        }
        return parentFile.getAbsolutePath();
    }

    /**
     * Backslashes become slashes so that the "/"-based pattern in guessPreviousInstallDir can
     * match Windows paths.
     */
    public static String getCurrentInstallDir(Context context) {
        return toForwardSlashes(context.getInstallationDirectory().getAbsolutePath());
    }

    /**
     * Uses the same fallback order as getPreviousVersion: the install4j registry, then the Windows
     * registry.
     */
    private static String getPreviousInstallDir(Context context) {
        String registeredInstallDir;
        if ((registeredInstallDir = getRegisteredInstallDir(context)) == null) {
            registeredInstallDir = getWinRegistryInstallDir();
        }
        return registeredInstallDir;
    }

    private static String getRegisteredInstallDir(Context context) {
        String installDir = null;
        ApplicationRegistry.ApplicationInfo applicationInfo;
        if ((applicationInfo = findApplicationInfo(context)) != null) {
            installDir = toForwardSlashes(applicationInfo.getInstallationDirectory().getAbsolutePath());
        }
        return installDir;
    }

    /**
     * The Home value sits under a subkey named after the registered version, so a null or empty
     * version ends the lookup with null. A failed or non-String read also yields null.
     */
    public static String getWinRegistryInstallDir() {
        String winRegistryVersion;
        if ((winRegistryVersion = getWinRegistryVersion()) == null || winRegistryVersion.isEmpty()) {
            return null;
        }
        try {
            return toForwardSlashes((String)WinRegistry.getValue(RegistryRoot.HKEY_LOCAL_MACHINE, "SOFTWARE\\DECODON\\Delta2D\\" + winRegistryVersion, "Home"));
        }
        catch (Throwable t) {
            return null;
        }
    }

    /**
     * Replaces the current "major.minor" path segment with the guessed previous version. Example:
     * version "5.2", guess "5.1", install dir "C:/Apps/Tool/5.2.1" gives "C:/Apps/Tool/5.1". The
     * trailing ".*" swallows everything after the match, so deeper path parts are dropped. Returns
     * null when either version is not of the form digit.digit or when nothing changed.
     */
    public static String guessPreviousInstallDir(Context context) {
        final String previousVersion = guessPreviousVersion(context);
        final String version = getVersion(context);
        final String currentInstallDir = getCurrentInstallDir(context);
        String previousInstallDir;
        if (currentInstallDir != null && isVersionString(version) && isVersionString(previousVersion)) {
            final StringBuilder sb = new StringBuilder();
            // Builds the regex "/5\.2" for version "5.2"; the escaped dot matches only a literal
            // dot.
            sb.append("/").append(version.charAt(0)).append("\\.").append(version.charAt(2));
            final String currentVersionPattern = sb.toString() + ".*";
            final StringBuilder sb2 = new StringBuilder();
            // The replacement contains only digits and a dot, so replaceFirst sees no group
            // references or escapes in it.
            sb2.append("/").append(previousVersion);
            final String guessedDir = currentInstallDir.replace('\\', '/').replaceFirst(currentVersionPattern, sb2.toString());
            // An unchanged string means the pattern did not occur, so there is no distinct
            // previous directory to offer.
            if (guessedDir.equals(getCurrentInstallDir(context))) {
                previousInstallDir = null;
            }
            else {
                previousInstallDir = guessedDir;
            }
        }
        else {
            previousInstallDir = null;
        }
        return previousInstallDir;
    }

    private static String getCurrentVmoptionsFile(Context context) {
        return getVmoptionsPath(getCurrentInstallDir(context), context);
    }

    private static String getPreviousVmoptionsFile(Context context) {
        return getVmoptionsPath(getPreviousInstallDir(context), context);
    }

    private static String getVmoptionsPath(String installDir, Context context) {
        return VmOptionsFile.vmOptionsPath(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    /**
     * Reads the first line of "<product>.version" in the current install dir and trims it. When
     * the file is missing, unreadable or empty, or reading fails, the version recorded in the
     * install4j registry for that directory is used instead.
     */
    public static Version readInstalledVersion(Context context) {
        final String currentInstallDir = getCurrentInstallDir(context);
        Version version = null;
        final File file;
        if ((file = new File(getVersionFilePath(currentInstallDir, context))).isFile() && file.canRead()) {
            FileReader fileReader = null;
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                final String line;
                if ((line = bufferedReader.readLine()) != null) {
                    version = new Version(line.trim());
                }
            }
            catch (IOException cause) {
                cause.printStackTrace();
            }
            // Both readers are closed whether or not reading succeeded, and failures while closing
            // are ignored.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (IOException ex) {}
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                }
                catch (IOException ex) {}
            }
        }
        if (version == null) {
            final ApplicationRegistry.ApplicationInfo info = ApplicationRegistry.getApplicationInfoByDir(new File(currentInstallDir));
            // With neither a version file nor a registry record, no version is installed.
            version = (info != null) ? new Version(info.getVersion()) : new Version();
        }
        return version;
    }

    /**
     * Loads and initializes the class through the thread's context class loader, falling back to
     * the system loader, then calls the public no-argument method by reflection. The method is
     * expected to be static: for a static method, the Class object passed to invoke is ignored.
     * Any Throwable is logged, and a failure or a null result falls back to the version compiler
     * variable.
     */
    public static Version loadVersionFromCode(final String className, final String methodName, final Context context) {
        Version current = null;
        try {
            ClassLoader contextClassLoader;
            if ((contextClassLoader = Thread.currentThread().getContextClassLoader()) == null) {
                contextClassLoader = ClassLoader.getSystemClassLoader();
            }
            final Class<?> versionClass;
            final Method method = (versionClass = Class.forName(className, true, contextClassLoader)).getMethod(methodName);
            logInfo(InstallHelper.class, "Requesting full version from code: " + method);
            final Object result = method.invoke(versionClass);
            logInfo(InstallHelper.class, "Full version from code: " + result);
            if (result != null) {
                // Any non-null return value is accepted; its toString text is what Version parses.
                current = new Version(result.toString());
            }
        }
        catch (Throwable t) {
            logException(InstallHelper.class, t);
        }
        if (current == null) {
            current = new Version(getCompilerVariable(context, "fenmeria.version"));
            logInfo(InstallHelper.class, "Full version from code is null, using current version from context: " + current);
        }
        return current;
    }

    private static String getCurrentLaxFile(Context context) {
        return getLaxFilePath(getCurrentInstallDir(context), context);
    }

    private static String getPreviousLaxFile(Context context) {
        return getLaxFilePath(getPreviousInstallDir(context), context);
    }

    private static String getLaxFilePath(String installDir, Context context) {
        return VmOptionsFile.laxPath(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    public static String getCurrentIniFile(Context context) {
        return getIniFilePath(getCurrentInstallDir(context), context);
    }

    private static String getPreviousIniFile(Context context) {
        return getIniFilePath(getPreviousInstallDir(context), context);
    }

    private static String getIniFilePath(String installDir, Context context) {
        return VmOptionsFile.iniPath(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    public static String getCurrentBinFile(Context context) {
        return getBinFilePath(getCurrentInstallDir(context), context);
    }

    public static String getBinFilePath(String installDir, Context context) {
        return VmOptionsFile.confPath(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    public static String getPreviousBinFile(Context context) {
        return getBinFilePath(getPreviousInstallDir(context), context);
    }

    private static String getCurrentMacAppDir(Context context) {
        return getMacAppPath(getCurrentInstallDir(context), context);
    }

    private static String getPreviousMacAppDir(Context context) {
        return getMacAppPath(getPreviousInstallDir(context), context);
    }

    private static String getMacAppPath(String installDir, Context context) {
        return VmOptionsFile.appBundleDir(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    public static String getCurrentVersionFile(Context context) {
        return getVersionFilePath(getCurrentInstallDir(context), context);
    }

    private static String getCurrentMacContentsDir(Context context) {
        return getMacContentsPath(getCurrentInstallDir(context), context);
    }

    private static String getPreviousMacContentsDir(Context context) {
        return getMacContentsPath(getPreviousInstallDir(context), context);
    }

    private static String getMacContentsPath(String installDir, Context context) {
        return VmOptionsFile.contentsDir(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    /**
     * When the product variable is null, StringBuilder appends "null", so the file name becomes
     * "null.version".
     */
    private static String getVersionFilePath(final String installDir, final Context context) {
        return new File(installDir, new StringBuilder().append(getCompilerVariable(context, "fenmeria.product")).append(".version").toString()).getAbsolutePath();
    }

    public static String getCurrentMacInfoFile(Context context) {
        return getMacInfoPath(getCurrentInstallDir(context), context);
    }

    public static String getPreviousMacInfoFile(Context context) {
        return getMacInfoPath(getPreviousInstallDir(context), context);
    }

    public static String getMacInfoPath(String installDir, Context context) {
        return VmOptionsFile.plistPath(installDir, getCompilerVariable(context, "fenmeria.product"));
    }

    /**
     * Cast to String because setXmx stores text; the value is null until something sets it.
     */
    public static String getXmxSetting(final Context context) {
        return (String)context.getVariable("fenmeria.xmx");
    }

    /**
     * Returns -1 when the stored text makes parseMemorySize throw NumberFormatException.
     */
    public static int getXmxMegabytes(final Context context) {
        try {
            return VmOptionsFile.parseMemorySize(getXmxSetting(context));
        }
        catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Unlike getXmxMegabytes, this lets a NumberFormatException from parsing reach the caller.
     */
    public static void setXmxFromText(final Context context, final String text) {
        setXmx(context, VmOptionsFile.parseMemorySize(text));
    }

    /**
     * Stores megabytes with an "M" suffix; 2048 becomes "2048M".
     */
    public static void setXmx(final Context context, final int xmx) {
        final StringBuilder sb = new StringBuilder();
        sb.append(String.valueOf(xmx)).append("M");
        context.setVariable("fenmeria.xmx", sb.toString());
    }

    /**
     * Turns an empty value into null so callers need only a null check; whitespace-only values are
     * kept.
     */
    private static String getCompilerVariable(final Context context, final String name) {
        final String compilerVariable;
        return ((compilerVariable = context.getCompilerVariable(name)) != null && compilerVariable.equals("")) ? null : compilerVariable;
    }

    /**
     * Accepts a single-digit major and a dot, then a digit: "5.2" and "5.12" pass, while "10.1"
     * fails because its second character is '0'.
     */
    private static boolean isVersionString(final String s) {
        return s != null && s.length() >= 3 && s.charAt(1) == '.' && Character.isDigit(s.charAt(0)) && Character.isDigit(s.charAt(2));
    }

    private static String toForwardSlashes(final String s) {
        return (s != null) ? s.replace('\\', '/') : s;
    }

    /**
     * Each line runs its lookup afresh, registry queries included. The dialog has no parent
     * component and blocks until closed.
     */
    public static void showDiagnostics(final Context context, final String title) {
        final StringBuilder diagnostics = new StringBuilder().append(title).append("\n").append("Vendor: ").append(getCompilerVariable(context, "fenmeria.vendor")).append("\n").append("Product: ").append(getCompilerVariable(context, "fenmeria.product")).append("\n").append("Curr Version: ").append(getCompilerVariable(context, "fenmeria.version")).append("\n").append("Prev Version: ").append(getPreviousVersion(context)).append("\n").append("Prev Version from WinRegistry: ").append(getWinRegistryVersion()).append("\n").append("Prev Version from i4jRegistry: ").append(getRegisteredVersion(context)).append("\n").append("Prev Version from guess: ").append(guessPreviousVersion(context)).append("\n").append("Curr Install dir: ").append(getCurrentInstallDir(context)).append("\n").append("Prev Install dir: ").append(getPreviousInstallDir(context)).append("\n").append("Prev Install dir from WinRegistry: ").append(getWinRegistryInstallDir()).append("\n").append("Prev Install dir from i4jRegistry: ").append(getRegisteredInstallDir(context)).append("\n").append("Prev Install dir from guess: ").append(guessPreviousInstallDir(context)).append("\n").append("Curr vmoptions file: ").append(getCurrentVmoptionsFile(context)).append("\n").append("Prev vmoptions file: ").append(getPreviousVmoptionsFile(context)).append("\n").append("Curr LAX file: ").append(getCurrentLaxFile(context)).append("\n").append("Prev LAX file: ").append(getPreviousLaxFile(context)).append("\n").append("Curr INI file: ").append(getCurrentIniFile(context)).append("\n").append("Prev INI file: ").append(getPreviousIniFile(context)).append("\n").append("Curr Mac app: ").append(getCurrentMacAppDir(context)).append("\n").append("Prev Mac app: ").append(getPreviousMacAppDir(context)).append("\n").append("Curr Mac contents: ").append(getCurrentMacContentsDir(context)).append("\n").append("Prev Mac contents: ").append(getPreviousMacContentsDir(context)).append("\n").append("Curr Mac info: ").append(getCurrentMacInfoFile(context)).append("\n").append("Prev Mac info: ").append(getPreviousMacInfoFile(context)).append("\n");
        diagnostics.append("XMX: ").append(getXmxSetting(context)).append("\n");
        JOptionPane.showMessageDialog(null, diagnostics.toString());
    }

    /**
     * For example, a home of "/home/u" and a product "tool" give "/home/u/.tool".
     */
    private static String getUserConfigDir(final Context context) {
        return System.getProperty("user.home") + "/." + getCompilerVariable(context, "fenmeria.product");
    }

    public static String getUserConfigFile(final Context context) {
        return getIniFilePath(getUserConfigDir(context), context);
    }

    public static String getMediaSetIdForDir(final File file) {
        final ApplicationRegistry.ApplicationInfo applicationInfoByDir;
        if ((applicationInfoByDir = ApplicationRegistry.getApplicationInfoByDir(file)) != null) {
            return applicationInfoByDir.getMediaSetId();
        }
        return null;
    }

    /**
     * Checks strict ancestors only, not the file itself, recursing upward. It returns false once
     * the filesystem root is passed without a registered directory.
     */
    public static boolean isInsideApplication(final File file) {
        boolean inside = false;
        final File parentFile;
        if ((parentFile = file.getAbsoluteFile().getParentFile()) != null) {
            if (ApplicationRegistry.getApplicationInfoByDir(parentFile) != null) {
                inside = true;
            }
            else {
                inside = isInsideApplication(parentFile);
            }
        }
        return inside;
    }

    /**
     * A null context makes isForeignInstall return true for any registered directory, so this
     * tests only for the presence of an installation.
     */
    private static boolean containsInstallation(final File file) {
        return isForeignInstall(file, null, false);
    }

    public static boolean isForeignInstall(final File file, final Context context) {
        return isForeignInstall(file, context, false);
    }

    /**
     * Decision order: a path that is not an existing directory gives false, and an unregistered
     * one gives fallback. A null context or a different application id gives true. A missing media
     * set id gives fallback, and a different media set id gives true. Only a match on both ids
     * gives false.
     */
    public static boolean isForeignInstall(final File file, final Context context, final boolean fallback) {
        if (file.exists() && file.isDirectory()) {
            final ApplicationRegistry.ApplicationInfo applicationInfoByDir;
            if ((applicationInfoByDir = ApplicationRegistry.getApplicationInfoByDir(file)) == null) {
                return fallback;
            }
            final String mediaSetIdForDir = getMediaSetIdForDir(file);
            if (context == null) {
                return true;
            }
            if (!context.getApplicationId().equals(applicationInfoByDir.getId())) {
                return true;
            }
            if (mediaSetIdForDir == null) {
                return fallback;
            }
            if (!mediaSetIdForDir.equals(context.getMediaFileId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks one level down only and stops at the first subdirectory holding any registered
     * installation. If listFiles returns null, the result is false.
     */
    public static boolean containsForeignInstall(final File file) {
        boolean found = false;
        File[] subDirs;
        if (file.exists() && file.isDirectory() && (subDirs = file.listFiles(new DirectoryFilter())) != null) {
            for (final File subDir : subDirs) {
                if (containsInstallation(subDir)) {
                    return true;
                }
            }
        }
        return found;
    }

    public static int getSystemMemoryMb() {
        MemoryHeuristics.getInstance();
        return MemoryHeuristics.getPhysicalMemoryMb();
    }

    /**
     * -1 marks the value as not yet computed; a computed result of zero or less is recomputed on
     * every call.
     */
    private static int cachedRecommendedXmx = -1;

    /**
     * The physical memory and the true flag go to getRecommendedHeap; the flag's meaning lies in
     * MemoryHeuristics.
     */
    public static int getRecommendedXmx() {
        if (InstallHelper.cachedRecommendedXmx <= 0) {
            final MemoryHeuristics heuristics = MemoryHeuristics.getInstance();
            InstallHelper.cachedRecommendedXmx = heuristics.getRecommendedHeap(MemoryHeuristics.getPhysicalMemoryMb(), true);
        }
        return InstallHelper.cachedRecommendedXmx;
    }

    /**
     * -1 marks the value as not yet computed, as for cachedRecommendedXmx.
     */
    private static int cachedMaxXmx = -1;

    /**
     * Caps the heuristic maximum heap at physical memory; for example, a maximum of 8192 with 4096
     * physical gives 4096.
     */
    public static int getMaxXmx() {
        if (InstallHelper.cachedMaxXmx <= 0) {
            final int maxHeap = MemoryHeuristics.getInstance().getMaxHeap();
            MemoryHeuristics.getInstance();
            final int physicalMb = MemoryHeuristics.getPhysicalMemoryMb();
            // An unknown physical memory (-1) bounds nothing.
            InstallHelper.cachedMaxXmx = (physicalMb < 0) ? maxHeap : Math.min(maxHeap, physicalMb);
        }
        return InstallHelper.cachedMaxXmx;
    }

    /**
     * The source may be a Class or any instance, and both resolve to a class whose simple name
     * prefixes the console line, as in "[InstallHelper] message".
     */
    public static void logInfo(final Object source, final String message) {
        Util.logInfo(source, message);
        final Class<?> clazz = (Class<?>)((source instanceof Class) ? source : source.getClass());
        final StringBuilder sb = new StringBuilder("[");
        System.out.println(sb.append(clazz.getSimpleName()).append("] ").append(message).toString());
    }

    public static void logError(final Object source, final String message) {
        Util.logError(source, message);
        final Class<?> clazz = (Class<?>)((source instanceof Class) ? source : source.getClass());
        final StringBuilder sb = new StringBuilder("[");
        System.err.println(sb.append(clazz.getSimpleName()).append("] ").append(message).toString());
    }

    /**
     * Logs only getMessage, which may print as "null", to the install4j log. The full stack trace
     * goes to stderr.
     */
    public static void logException(final Object source, final Throwable t) {
        Util.logError(source, t.getMessage());
        final Class<?> clazz = (Class<?>)((source instanceof Class) ? source : source.getClass());
        final StringBuilder sb = new StringBuilder("[");
        System.err.println(sb.append(clazz.getSimpleName()).append("] ").append(t.getMessage()).toString());
        t.printStackTrace(System.err);
    }

    public static boolean isInUserHome(final File file) {
        return isUnder(file, new File(Util.getUserHome()));
    }

    public static boolean isInStandardApplicationsDir(final File file) {
        return isUnder(file, new File(Util.getStandardApplicationsDirectory()));
    }

    /**
     * Canonicalizes both paths where possible, falling back to their absolute forms, and compares
     * them case-insensitively. Requiring a separator after the directory means "/opt/app2" is not
     * under "/opt/app" and a directory is not under itself.
     */
    private static boolean isUnder(File file, File directory) {
        if (file != null && directory != null) {
            file = file.getAbsoluteFile();
            try {
                file = file.getCanonicalFile();
            }
            catch (IOException ex) {}
            directory = directory.getAbsoluteFile();
            try {
                directory = directory.getCanonicalFile();
            }
            catch (IOException ex) {}
            return file.getPath().toLowerCase().startsWith(directory.getPath().toLowerCase() + File.separator);
        }
        return false;
    }

    /**
     * Walks up from path's parent and keeps each ancestor strictly below root, then reverses to
     * top-down order. Example: root "/a" and path "/a/b/c/f" give [/a/b, /a/b/c]. The path itself
     * is never included. When path is not under root, the walk runs to the filesystem root and the
     * list stays empty.
     */
    public static List getDirectoriesBetween(File root, File path) {
        final List<File> list = new ArrayList<>();
        if (path != null && root != null) {
            path = path.getAbsoluteFile();
            try {
                path = path.getCanonicalFile();
            }
            catch (IOException ex) {}
            root = root.getAbsoluteFile();
            try {
                root = root.getCanonicalFile();
            }
            catch (IOException ex) {}
            do {
                if (isUnder(path = path.getParentFile(), root)) {
                    list.add(path);
                }
            } while (path != null && !path.equals(root));
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Returns the topmost missing entry on the chain: if "/a" exists, "/a/b/c" gives "/a/b". An
     * existing file gives null. A relative path is walked as given, so the walk can stop at its
     * first segment.
     */
    public static File getFirstNonexistentAncestor(File file) {
        File ancestor = null;
        while (file != null && !file.exists()) {
            ancestor = file;
            file = file.getParentFile();
        }
        return ancestor;
    }

    private InstallHelper() {
    }
}
