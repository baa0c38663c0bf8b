/*
 * FileFilter that accepts only directories; containsForeignInstall uses it to list subdirectories.
 */
package com.fenmeria.install4j.environment;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter
{
    @Override
    public final boolean accept(final File file) {
        return file.isDirectory();
    }
}
