/*
 * Exposes the JVM's system properties through one shared adapter, fills them from a named file in
 * the application home and then the user home, and expands ${KEY} placeholders in their values.
 * ApplicationProperties must be initialized before load is called, since resolving either
 * directory throws IllegalStateException otherwise.
 */
package com.fenmeria.modules.utils.properties;

import com.fenmeria.install4j.environment.ExceptionHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SystemProperties exposes the System Properties to the public and provides
 * convenient methods.
 */
public class SystemProperties extends TypedPropertiesAdapter {

    /** the console logger */
	private static Logger logger = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    // ---------------------------------------------------------------------------- Singleton

    private static class InstanceHolder {
        /**
         * The JVM initializes this holder only on the first getInstance call, so the instance is
         * created lazily and exactly once.
         */
        static final SystemProperties instance = new SystemProperties();
    }

    // ---------------------------------------------------------------------------- Constructor

    /**
     * provides access to the system properties
     *
     * @return the system properties
     */
    public static final SystemProperties getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so that getInstance is the only way to get the adapter over System.getProperties().
     */
    private SystemProperties() {
        super(System.getProperties());
    }

    // ---------------------------------------------------------------------------- Load Properties

    public synchronized void load(String fileName) {
        // first load from application dir, then from user home dir (which has precedence)
        loadFile(new File(ApplicationProperties.getInstance().prependApplicationHome(fileName)));
        loadFile(new File(ApplicationProperties.getInstance().prependUserHome(fileName)));
    }

    private void loadFile(File file) {
        try {
            this.load(file);
            logger.log(Level.CONFIG, "Loaded system properties from " + file.getAbsolutePath());
        } catch (FileNotFoundException e) {
            // A missing file is logged and skipped, so either file or both may be absent without
            // failing the load.
            logger.log(Level.INFO, "Skipped loading system properties: " + e.getMessage());
        } catch (IOException e) {
            ExceptionHandler.handle(e);
        }
    }

    // ---------------------------------------------------------------------------- System Models

    public String dumpToString() {
        return dumpToString("Dump of System Properties:");
    }

    // ---------------------------------------------------------------------------- Initialize

    public void substituteHome() {
        // Backslashes become '/' because replaceAll reads a backslash in the replacement text as
        // an escape character; for example C:\Users\a yields C:/Users/a.
        substitute("HOME", System.getProperty("user.home").replace('\\', '/'));
    }

    /**
     * The key is put into the regular expression as is, so characters such as '.' keep their regex
     * meaning.
     */
    public void substitute(String key, String substitute) {
        String pattern = "\\$\\{" + key + "\\}";
        for (Enumeration e = this.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            if (k instanceof String) {
                // Values are read from System.getProperty rather than through this adapter, and
                // keys without a value are skipped.
                String val = System.getProperty((String) k);
                if (val != null) {
                    String newval = val.replaceAll(pattern, substitute);
                    // Only values that changed are written back; for example ${HOME}/app with
                    // /home/u becomes /home/u/app.
                    if (!val.equals(newval)) {
                        put(k, newval);
                    }
                }
            }
        }
    }


}
