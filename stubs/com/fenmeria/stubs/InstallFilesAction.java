/*
 * Stands in for install4j's own "Install files" action, which copies the distribution tree that the
 * compiler packed into the installer: here the tree is a plain directory, copied file by file into
 * the installation directory through the context's installFile.
 */
package com.fenmeria.stubs;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

public class InstallFilesAction extends AbstractInstallAction {

    private File sourceDirectory;

    public File getSourceDirectory() {
        return sourceDirectory;
    }

    public void setSourceDirectory(final File sourceDirectory) {
        this.sourceDirectory = sourceDirectory;
    }

    public boolean install(final InstallerContext context) throws UserCanceledException {
        return installTree(context, sourceDirectory, context.getInstallationDirectory());
    }

    private static boolean installTree(final InstallerContext context, final File source, final File target)
            throws UserCanceledException {
        boolean installed = true;
        final File[] files = source.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            final File destination = new File(target, files[i].getName());
            installed &= files[i].isDirectory() ? installTree(context, files[i], destination)
                    : context.installFile(files[i], destination);
        }
        return installed;
    }
}
