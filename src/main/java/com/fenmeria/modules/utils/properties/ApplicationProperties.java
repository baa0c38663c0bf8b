package com.fenmeria.modules.utils.properties;

import com.fenmeria.install4j.environment.ExceptionHandler;
import com.fenmeria.modules.utils.versioning.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessControlException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Applicaton wide properties
 */
public class ApplicationProperties extends ValueProperties {

    // ---------------------------------------------------------------------------- Constants

    /** the console logger */
	private static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /** the product key */
    public static final String KEY_PRODUCT = "product";

    /** the product name key */
    public static final String KEY_PRODUCT_NAME = "product.name";

    /** the product version key */
    public static final String KEY_PRODUCT_VERSION = "product.version";

    /** the user home dir key */
    public static final String KEY_HOME_DIR_USER = "home.dir.user";

    /** the application home dir key */
    public static final String KEY_HOME_DIR_APPLICATION = "home.dir.application";

    // ---------------------------------------------------------------------------- Members

    /** the application wide properties, if not initialized it's null */
    private Properties appProperties;

    // ---------------------------------------------------------------------------- Singleton

    private static class InstanceHolder {
        /**
         * Created on first getInstance call; class initialization makes this thread-safe.
         */
        static final ApplicationProperties instance = new ApplicationProperties();
    }

    // ---------------------------------------------------------------------------- Constructor

    /**
     * provides access to the application wide properties
     *
     * @return the application properties
     */
    public static final ApplicationProperties getInstance() {
        return InstanceHolder.instance;
    }

    // ---------------------------------------------------------------------------- Operations

    public synchronized void load(String fileName) {
        // Requires init() first, else IllegalStateException, because the paths are built from the
        // home dirs.
        checkInitialized(true);

        // first load from application dir, then from user home dir (which has precedence)
        loadFile(new File(prependApplicationHome(fileName)));
        // The user-home file is loaded last, so its values replace those from the application dir.
        loadFile(new File(prependUserHome(fileName)));
        // overwrite any defaults that have been loaded
        this.putAll(appProperties);
    }

    /**
     * A missing file is only logged; other IO errors go to the handler and loading still
     * continues.
     */
    private void loadFile(File file) {
        try {
            this.load(file);
            logger.log(Level.CONFIG, "Loaded application properties from " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            logger.log(Level.INFO, "Skipped loading application properties: " + e.getMessage());
        } catch (IOException e) {
            ExceptionHandler.handle(e);
        }
    }

    /** 
     * find the user dir
     */
    public static String findUserHome(String product) {
        // Lookup order: home.dir.user, netbeans.user, then user.home plus ".product", e.g.
        // "/home/x" and "foo" give "/home/x/.foo".
        String dir = System.getProperty("home.dir.user");
        if (dir == null) {
            dir = System.getProperty("netbeans.user");
        }
        if (dir == null) {
            dir = System.getProperty("user.home") + File.separator + "." + product;
        }
        return dir;
    }

    // ---------------------------------------------------------------------------- Initialization

    /**
     * checks if the application wide properties have been initialized
     */
    public boolean isInitialized() {
        return (appProperties != null);
    }

    private void checkInitialized(boolean shouldBeInitialized) {
    	// When the system property junit.alltests is "true", both checks are skipped.
    	if (!Boolean.getBoolean("junit.alltests")) {
    		if (shouldBeInitialized && !isInitialized())
    		{ throw new IllegalStateException("Application defaults not yet initialized"); }
    		if (!shouldBeInitialized && isInitialized())
    		{ throw new IllegalStateException("Application defaults already initialized"); }
    	}
    }

    // ---------------------------------------------------------------------------- Initialization

    /**
     * initializes a number of application specific properties
     */
    public void init(String product, String productName, String productVersion) {
        // init may run only once; a second call throws IllegalStateException.
        checkInitialized(false);
        appProperties = new Properties();

        // If reading a system property is denied, the remaining puts are skipped and only the
        // earlier keys are set.
        try {
            // application home is the working dir
            appProperties.put(KEY_HOME_DIR_APPLICATION, System.getProperty("user.dir"));
            // Since init also copies this key into the system properties, later findUserHome calls
            // return this same directory.
            appProperties.put(KEY_HOME_DIR_USER, findUserHome(product));
            appProperties.put(KEY_PRODUCT, product);
            appProperties.put(KEY_PRODUCT_NAME, productName);
            appProperties.put(KEY_PRODUCT_VERSION, productVersion);
        } catch (AccessControlException e) {
            // getting system properties not allowed, ignore exception
        }

        // write the application defaults to the application wide private properties
        this.putAll(appProperties);
        // write the application defaults to the system properties
        System.getProperties().putAll(appProperties);
    }

    // ---------------------------------------------------------------------------- Operations

    public String dumpToString() {
        return dumpToString("Dump of Application Properties:");
    }

    /**
     * saves the properties to a file
     *
     * @param filename filename to use
     * @throws IOException io error
     */
    public void save(String filename) throws IOException {
        save(filename, null);
    }

    /**
     * saves the properties to a file
     *
     * @param filename filename to use
     * @param comment comment to use
     * @throws IOException io error
     */
    public void save(String filename, String comment) throws IOException {
        checkInitialized(true);
        // An empty comment still makes store write a "#" line before the date line, giving the two
        // header lines that SortedProperties.load skips.
        if (comment == null) {
            comment = "";
        }
        File userHome = new File(getUserHome());
        if (!userHome.exists()) {
            userHome.mkdirs();
        }
        // Always written below the user home, never the application home.
        this.store(new File(prependUserHome(filename)), comment);
    }
    
    // ---------------------------------------------------------------------------- Getter/Setter

    /**
     * the application's name or id
     */
    public String getProduct() {
        checkInitialized(true);
        return getProperty(KEY_PRODUCT);
    }

    public String getProductName() {
        checkInitialized(true);
        return getProperty(KEY_PRODUCT_NAME);
    }

    public String getProductVersion() {
        checkInitialized(true);
        return getProperty(KEY_PRODUCT_VERSION);
    }

    public String getUserHome() {
        checkInitialized(true);
        return getProperty(KEY_HOME_DIR_USER);
    }

    /**
     * E.g. "/home/x/.foo" and "app.properties" give "/home/x/.foo/app.properties".
     */
    public String prependUserHome(String filename) {
        return getUserHome() + File.separator + filename;
    }

    public String getApplicationHome() {
        checkInitialized(true);
        return getProperty(KEY_HOME_DIR_APPLICATION);
    }

    public String prependApplicationHome(String filename) {
        return getApplicationHome() + File.separator + filename;
    }

    // ---------------------------------------------------------------------------- Product Versions

    private static final String VERSION_MAX = "version.max";
    private static final String VERSION_LAST = "version.last";
    private static final String VERSION_CURRENT = "version.current";
    /**
     * Cached on first read; later puts of version.last or version.max do not update these fields.
     */
    private Version lastVersion;
    private Version maxVersion;

    public Version getMaxVersion() {
        if (maxVersion == null) {
            maxVersion = getProperty(VERSION_MAX, new Version());
        }
        return maxVersion;
    }

    public Version getLastVersion() {
        if (lastVersion == null) {
            lastVersion = getProperty(VERSION_LAST, new Version());
        }
        return lastVersion;
    }

    public Version getCurrentVersion() {
        return getProperty(VERSION_CURRENT, new Version());
    }

    public void setCurrentVersion(Version version) {
        // Read max before the puts: this caches the stored max, so later isVersionSwitch calls
        // still compare against the max from before this call.
        Version max = getMaxVersion();
        put(VERSION_CURRENT, version);
        put(VERSION_LAST, version);
        if (version.isGreaterThan(max)) {
            put(VERSION_MAX, version);
        }
    }

     public boolean isVersionSwitch(Version version) {
        Version ver = getCurrentVersion();
        Version max = getMaxVersion();
        // True only for old max < version <= current, e.g. max 1.0 and current 1.2 give true for
        // 1.1 but false for 1.0 and 1.3.
        if (version.isLessThanOrEquals(ver) && version.isGreaterThan(max)) {
            logger.log(Level.INFO, "version switch: " + max + " < " + version + " <= " + ver);
            return true;
        }
        return false;
    }
    
}
