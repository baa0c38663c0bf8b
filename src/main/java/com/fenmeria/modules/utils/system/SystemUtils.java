/*
 * Gathers platform queries: the locale held in the system properties, Java and OS version strings,
 * OS detection with an override, heap figures, file launching and a multi-line diagnostic report.
 * Most lookups go through getPropertiesOrEmpty, which reads the JVM system properties and falls
 * back to an empty set when a security manager denies access. The system locale is kept in the
 * properties system.locale.language and system.locale.country, and the static initializer resolves
 * it once at class load and stores it back. OS checks honour system.emulate.os before os.name, and
 * getPlatform and the launcher build on them. Thread dumps are delegated to ThreadUtils.
 */
package com.fenmeria.modules.utils.system;

import com.fenmeria.modules.utils.properties.SystemProperties;
import com.fenmeria.modules.utils.versioning.Version;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.AccessControlException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.UIManager;

public class SystemUtils {

	public static final PrintStream STDERR = System.err;
	public static final PrintStream STDOUT = System.out;
	private static final Logger logger = Logger.getLogger("global");
	public static final String PROPERTY_PROTECS_VERSION = "com.fenmeria.protecs.version";
	public static final String PROPERTY_POOL_DIR = "com.fenmeria.pool.dir";
	public static final String PROPERTY_JAI_BUILD_VERSION = "com.fenmeria.jai.build.version";
	public static final String PROPERTY_JAI_TILE_CACHE_SIZE = "com.fenmeria.jai.tilecache.size";
	public static final String PROPERTY_PRODUCT_NAME = "com.fenmeria.product.name";
	public static final String PROPERTY_PRODUCT_TITLE = "com.fenmeria.product.title";
	public static final String PROPERTY_PRODUCT_VERSION = "com.fenmeria.product.version";
	public static final String PROPERTY_PRODUCT_VERSION_DETAILED = "com.fenmeria.product.version.detailed";
	public static final String PROPERTY_PRODUCT_VERSION_FULL = "com.fenmeria.product.version.full";

	private static Properties properties;

	/**
	 * Uses the properties field when it is set, otherwise the live JVM properties; an
	 * AccessControlException yields a new empty Properties, so callers still get a non-null object
	 * to read defaults from.
	 */
	private static Properties getPropertiesOrEmpty() {
		Properties props = properties;
		if (props == null) {
			try {
				props = System.getProperties();
			} catch (AccessControlException ex) {
				props = new Properties();
			}
		}
		return props;
	}

	public static SystemProperties getSystemProperties() {
		return SystemProperties.getInstance();
	}

	public static void setCurrentLocale(Locale locale) {
		Locale.setDefault(locale);
	}

	public static Locale getCurrentLocale() {
		return Locale.getDefault();
	}

	public static void setSystemLocale(Locale locale) {
		setSystemLocale(locale.getLanguage(), locale.getCountry());
	}

	/**
	 * Logs at FINE only on the first call after class initialization: the flag is false while the
	 * static block runs, is set to true right after it, and is cleared here.
	 */
	public static void setSystemLocale(String language, String country) {
		if (systemLocaleLogged) {
			logger.log(Level.FINE, "System locale: language={0}, country={1}", new Object[]{language, country});
			systemLocaleLogged = false;
		}

		getPropertiesOrEmpty().put("system.locale.language", language);
		getPropertiesOrEmpty().put("system.locale.country", country);
	}
        
        
	/**
	 * Having no initializer, this is false while the static block below runs, which keeps the
	 * block's own store of the locale from being logged.
	 */
	private static boolean systemLocaleLogged;
	static {
		getSystemLocale();
		systemLocaleLogged = true;
	}

	/**
	 * Starts from the JVM default locale and replaces it when system.locale.language is non-empty,
	 * then writes the result back so both properties hold the resolved values. Example: a default
	 * of en_US with language "de" and no country gives new Locale("de", ""), and it stores "de"
	 * and an empty country. The read and the write-back happen under the lock of the properties
	 * object.
	 */
	public static Locale getSystemLocale() {
            
            Locale defaultLocale = getCurrentLocale();
           
            
            synchronized (getPropertiesOrEmpty()) {
                    String languageTag = getPropertiesOrEmpty().getProperty("system.locale.language", "");
                    String countryTag = getPropertiesOrEmpty().getProperty("system.locale.country", "");
                    if (!languageTag.equals("")) {
                            try {
                                    defaultLocale = new Locale(languageTag, countryTag);
                            } catch (RuntimeException ex) {
                                    logger.log(Level.FINE, "cannot create locale for language={0} and country={1}", new Object[]{languageTag, countryTag});
                            }
                    }

                    setSystemLocale(defaultLocale);
            }
            return defaultLocale;
	}

	public static boolean isJavaVersionAtLeast(final String version) {
		return getJavaMajorVersion().isGreaterThanOrEquals(new Version(version));
	}

	public static boolean isJavaVersionAtMost(final String version) {
		return getJavaMajorVersion().isLessThanOrEquals(new Version(version));
	}

	/**
	 * Values of at most three characters, such as "1.8", "11" or "17", pass unchanged; longer ones
	 * are cut to their first three characters before being parsed into a Version.
	 */
	public static Version getJavaMajorVersion() {
		String specVersion = System.getProperty("java.specification.version");
		// newer versions are given as "9", "11", ... instead of "1.x"
		return new Version(specVersion.length() > 3 ? specVersion.substring(0, 3) : specVersion);
	}

	public static String getJavaVersion() {
		return "Java " + getPropertiesOrEmpty().getProperty("java.version") + " "
						+ getPropertiesOrEmpty().getProperty("java.vm.name") + " "
						+ getPropertiesOrEmpty().getProperty("java.vm.version");
	}

	public static String getOSVersion() {
		return getPropertiesOrEmpty().getProperty("os.name") + " " + getPropertiesOrEmpty().getProperty("os.version") + " (" + getPropertiesOrEmpty().getProperty("os.arch") + ")";
	}

	/**
	 * Any non-empty system.emulate.os value counts as emulation, whatever it names.
	 */
	public static boolean isEmulatingOS() {
		if (!getPropertiesOrEmpty().getProperty("system.emulate.os", "").equals("")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the name of the emulated OS in lower case. In case of no
	 * emulation, an empty string will be returned.
	 */
	public static String getEmulatedOSName() {
		return getPropertiesOrEmpty().getProperty("system.emulate.os", "").toLowerCase();
	}

	/**
	 * With emulation only the emulated name is checked; otherwise the lowercased getOSVersion
	 * text, which starts with os.name, must begin with "mac".
	 */
	public static boolean isMacSystem() {
		if (isEmulatingOS()) {
			return getEmulatedOSName().startsWith("mac");
		}
		return getOSVersion().toLowerCase().startsWith("mac");
	}

	/**
	 * The emulated name needs only the prefix "win", while the real os.name must start with
	 * "windows", as in "Windows 10".
	 */
	public static boolean isWindowsSystem() {
		if (isEmulatingOS()) {
			return getEmulatedOSName().startsWith("win");
		}
		return getOSVersion().toLowerCase().startsWith("windows");
	}

	public static boolean isXSystem() {
		// Anything that is neither Mac nor Windows counts as X; both checks follow the emulation.
		return !(isMacSystem() || isWindowsSystem());
	}

	public static boolean is64BitPlatform() {
		return System.getProperty("sun.arch.data.model", "32").equals("64");
	}

	/**
	 * Windows is tested before the X check because isXSystem is true for anything that is neither
	 * Mac nor Windows. The bit count comes from sun.arch.data.model and defaults to "32", so a
	 * 64-bit Windows JVM yields "windows64", while Mac yields "macosx" with no bit count.
	 */
	public static String getPlatform() {
		final String bits = System.getProperty("sun.arch.data.model", "32");
		if (isWindowsSystem()) {
			return "windows" + bits;
		} else if (isXSystem()) {
			return "linux" + bits;
		} else if (isMacSystem()) {
			return "macosx";
		} else {
			return "unknown";
		}
	}

	public static long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public static long getUsedMemory() {
		return getTotalMemory() - getFreeMemory();
	}

	public static long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Heap the JVM could still use: the maximum minus what is in use now, which includes memory
	 * not yet claimed from the system.
	 */
	public static long getMaxFreeMemory() {
		return getMaxMemory() - getUsedMemory();
	}

	/**
	 * Used, total and maximum heap in whole mebibytes, truncated by integer division; for example
	 * 100.7, 256 and 1024 MiB give "100/256/1024 MB".
	 */
	public static String getMemoryString() {
		String s = "" + getUsedMemory() / (1024 * 1024);
		s += "/" + getTotalMemory() / (1024 * 1024);
		s += "/" + getMaxMemory() / (1024 * 1024);
		s += " MB";
		return s;
	}

	public static boolean isDevelopmentEnvironment() {
		return !isReleasedEnvironment();
	}

	/**
	 * Judged only by whether a jre/bin directory exists relative to the working directory;
	 * isDevelopmentEnvironment is its negation.
	 */
	public static boolean isReleasedEnvironment() {
		final File jreBinDirectory = new File("jre/bin");
		return jreBinDirectory.isDirectory();
	}

	/**
	 * Launches an operating specific application based on the given
	 * <code>File</code>.
	 *
	 * @param file the file that should be launched
	 *
	 * @return the created process
	 *
	 * @throws IOException if the application can not be started
	 */
	public static Process launchApplicationByFile(final File file) throws IOException {
		// Windows and Mac go through their utilities, X systems through xdg-open.
		if (isWindowsSystem()) {
			return WindowsUtils.launchApplicationByFile(file);
		} else if (isMacSystem()) {
			return MacUtils.launchApplicationByFile(file);
		} else {
			// path passed as its own argument so that spaces in it are kept
			return Runtime.getRuntime().exec(new String[] {"xdg-open", file.getAbsolutePath()});
		}
	}

	private SystemUtils() {
	}

	public native static void generateThreadDump();

	/**
	 * exitValue throws IllegalThreadStateException while the process is still running, so that
	 * exception is the signal that it is alive.
	 */
	public static boolean isAlive(Process p) {
		try {
			p.exitValue();
			return false;
		} catch (IllegalThreadStateException e) {
			return true;
		}
	}

	public static boolean canWriteProgramData() {
		return WindowsUtils.getAllUsersProfile() != null;
	}

	/**
	 * Probes by creating and then deleting a temporary file in the working directory. Any
	 * Throwable during creation gives false, and a failed delete does not change the result.
	 */
	public static boolean canWriteToProgramDirectory() {
		File f = null;
		boolean result = false;
		try {
			f = File.createTempFile("dummy", "test", new File("."));
			result = f.exists();
		} catch (Throwable t) {
			// ignore
		} finally {
			try {
				if (f != null) {
					f.delete();
				}
			} catch (Throwable t) {
				// ignore
			}
		}
		return result;
	}

	public static String getSystemInfo() {
		return getSystemInfo("");
	}

	/**
	 * Joins labelled lines with newlines in this order: memory, version, Java, then an optional
	 * JAI line that adds the tile cache size when set, then OS, locale, look and feel and working
	 * directory, then optional database version and pool directory lines. Each optional line
	 * appears only when its property is set. A null or empty product name gives the label
	 * "Version: ". Every backslash in the result becomes a slash, Windows paths included.
	 */
	public static String getSystemInfo(String productName) {

		String memory = "Memory: " + SystemUtils.getMemoryString();
		String version = productName != null && !productName.equals("") ? productName + " version: " : "Version: ";
		version += System.getProperty(PROPERTY_PRODUCT_VERSION_FULL);
		String javaVersion = "Java version: " + SystemUtils.getJavaVersion();
		String jaiVersion = System.getProperty(PROPERTY_JAI_BUILD_VERSION);
		if (jaiVersion != null) {
			jaiVersion = "JAI version: " + jaiVersion;
			String tileCacheSize = System.getProperty(PROPERTY_JAI_TILE_CACHE_SIZE);
			if (tileCacheSize != null) {
				jaiVersion += " (TC size " + tileCacheSize + " MB)";
			}
		}
		String os = "Operating system: " + SystemUtils.getOSVersion();
		// getSystemLocale is called twice here, and each call also writes the locale back to the
		// properties.
		String locale = "System locale:  "
						+ "language=" + SystemUtils.getSystemLocale().getLanguage()
						+ ", country=" + SystemUtils.getSystemLocale().getCountry();
		String lnf = "LookAndFeel: " + UIManager.getLookAndFeel().getName();
		String workingDir = "Working directory: " + System.getProperty("user.dir");
		String dbVersion = System.getProperty(PROPERTY_PROTECS_VERSION);
		String poolDir = System.getProperty(PROPERTY_POOL_DIR);
		if (dbVersion != null) {
			dbVersion = "Protecs database version: " + dbVersion;
		}
		if (poolDir != null) {
			poolDir = "Pool directory: " + poolDir;
		}
		String info = memory + "\n" + version + "\n" + javaVersion;
		if (jaiVersion != null) {
			info += "\n" + jaiVersion;
		}
		info += "\n" + os + "\n" + locale + "\n" + lnf + "\n" + workingDir;
		if (dbVersion != null) {
			info += "\n" + dbVersion;
		}
		if (poolDir != null) {
			info += "\n" + poolDir;
		}
		return info.replace('\\', '/');
	}

	public static String getThreadDump(Thread aThread) {
		return ThreadUtils.getThreadDump(aThread);
	}

	public static String getThreadDump() {
		return ThreadUtils.getThreadDump();
	}

	public static void main(String[] args) {
		System.out.println("" + SystemUtils.getThreadDump());
	}

	public static void printProperties() {
		for (Iterator iter = System.getProperties().keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			System.out.println(key + "=" + System.getProperty(key));
		}
	}

	/**
	 * The version string is parsed and cut with getVersionUpto(2) before WindowsUtils builds the
	 * directory from company, product and that version.
	 */
	public static File getSharedLicenseDir(String company, String product, String version) {
		return WindowsUtils.getAllUsersProfile(company, product, new com.fenmeria.modules.utils.versioning.Version(version).getVersionUpto(2));
	}
}
