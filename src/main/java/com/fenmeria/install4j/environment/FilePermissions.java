package com.fenmeria.install4j.environment;

import com.fenmeria.modules.utils.io.IOUtils;
import com.fenmeria.modules.utils.system.UnixUtils;

import java.io.File;
import java.io.IOException;

/**
 * Changes the mode and the owner of files and directories on POSIX systems.
 */
public final class FilePermissions {

    /**
     * Runs chmod on the file, with -R when recursive.
     *
     * @throws IOException if chmod fails
     */
    public static void changeMode(final String mode, final File file, final boolean recursive) throws IOException {
        if (!UnixUtils.changePermissions(file, mode, recursive)) {
            throw new IOException("Could not change mode of " + file + " to " + mode);
        }
    }

    /**
     * Runs chown on the file, with -R when recursive. An owner like ":admin" changes only the group.
     *
     * @throws IOException if chown fails
     */
    public static void changeOwner(final String owner, final File file, final boolean recursive) throws IOException {
        final ProcessBuilder builder = recursive
                ? new ProcessBuilder("chown", "-R", owner, file.getAbsolutePath())
                : new ProcessBuilder("chown", owner, file.getAbsolutePath());
        builder.redirectErrorStream(true);
        final Process process = builder.start();
        // The output is read before waiting, so a long error listing cannot block chown.
        final String output = IOUtils.readString(process.getInputStream());
        final int exitCode;
        try {
            exitCode = process.waitFor();
        } catch (InterruptedException e) {
            throw new IOException("Interrupted while changing owner of " + file + " to " + owner, e);
        }
        if (exitCode != 0) {
            throw new IOException("Could not change owner of " + file + " to " + owner + ": " + output.trim());
        }
    }

    /**
     * Sets the mode on the directory and on every directory below it; plain files keep their mode.
     *
     * @throws IOException if chmod fails on one of the directories
     */
    public static void changeDirectoryMode(final String mode, final File dir) throws IOException {
        setPermissions(mode, dir, false);
        setPermissionsRecursive(mode, dir);
    }

    static void setPermissions(final String mode, final File file, final boolean recursive) throws IOException {
        changeMode(mode, file, recursive);
    }

    /**
     * Sets the mode on every directory below dir; the {@link RecursiveDirFilter} descends into each.
     */
    static void setPermissionsRecursive(final String mode, final File dir) throws IOException {
        try {
            dir.list(new RecursiveDirFilter(mode));
        } catch (RuntimeException e) {
            // The filter wraps the IOException, because accept cannot throw it.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            }
            throw e;
        }
    }

    private FilePermissions() {
    }
}
