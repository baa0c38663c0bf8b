/*
 * Stands in for install4j's ApplicationRegistry, which reads the registry that installers built by
 * install4j keep (and throws outside such an installer). Compiled ahead of the real install4j jar on
 * the example's and the tests' class path; the rest of the real runtime stays in use.
 * An installation is recorded by a small properties file in its directory,
 * .install4j/application.properties, with the keys id, name, version and mediaSetId. Lookups by id
 * search the directories named in the system property install4j.registry (a path list) and their
 * direct subdirectories.
 */
package com.install4j.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Vector;

public class ApplicationRegistry {

    public static final String RECORD_FILE = ".install4j/application.properties";

    public static final String REGISTRY_PROPERTY = "install4j.registry";

    public static ApplicationInfo[] getApplicationInfoById(final String id) {
        final Vector found = new Vector();
        final String[] roots = System.getProperty(REGISTRY_PROPERTY, "").split(File.pathSeparator);
        for (int i = 0; i < roots.length; i++) {
            if (!roots[i].isEmpty()) {
                collect(new File(roots[i]), id, found);
                final File[] subDirs = new File(roots[i]).listFiles();
                for (int j = 0; subDirs != null && j < subDirs.length; j++) {
                    collect(subDirs[j], id, found);
                }
            }
        }
        return (ApplicationInfo[]) found.toArray(new ApplicationInfo[found.size()]);
    }

    private static void collect(final File dir, final String id, final Vector found) {
        final ApplicationInfo info = getApplicationInfoByDir(dir);
        if (info != null && info.getId().equals(id)) {
            found.add(info);
        }
    }

    /**
     * The installation recorded in the directory, or null.
     */
    public static ApplicationInfo getApplicationInfoByDir(final File dir) {
        final File record = new File(dir, RECORD_FILE);
        if (!record.isFile()) {
            return null;
        }
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(record)) {
            properties.load(in);
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return new RecordedApplication(dir.getAbsoluteFile(), properties);
    }

    public interface ApplicationInfo {
        File getInstallationDirectory();
        String getId();
        String getName();
        String getVersion();
        String getMediaSetId();
        String getCompilerVariable(String variableName);
        Object getInstallerVariable(String variableName);
    }

    private static final class RecordedApplication implements ApplicationInfo {
        private final File dir;
        private final Properties record;

        RecordedApplication(final File dir, final Properties record) {
            this.dir = dir;
            this.record = record;
        }

        public File getInstallationDirectory() {
            return dir;
        }

        public String getId() {
            return record.getProperty("id");
        }

        public String getName() {
            return record.getProperty("name");
        }

        public String getVersion() {
            return record.getProperty("version");
        }

        public String getMediaSetId() {
            return record.getProperty("mediaSetId");
        }

        public String getCompilerVariable(final String variableName) {
            throw new UnsupportedOperationException("getCompilerVariable");
        }

        public Object getInstallerVariable(final String variableName) {
            throw new UnsupportedOperationException("getInstallerVariable");
        }
    }
}
