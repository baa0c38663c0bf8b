package com.fenmeria.modules.utils.system;

import com.fenmeria.modules.utils.io.IOUtils;
import com.fenmeria.modules.utils.logging.Log;

import java.io.File;
import java.io.IOException;

public class UnixUtils {

    public static boolean changePermissions(File file, String mode) {
        return changePermissions(file, mode, false);
    }

    /**
     * Changes the permissions of a file or directory.
     *
     * @param file A file or directory
     * @param mode The mode given to the chmod command
     * @param recursive True if the permissions should also be set on files and
     * directories inside the given file
     */
    public static boolean changePermissions(File file, String mode, boolean recursive) {
        // Returns false without running chmod on Windows; true only when chmod exits with 0.
        if (!(SystemUtils.isXSystem() || SystemUtils.isMacSystem())) {
            return false;
        }

        String fileType
                = file.isDirectory()
                ? "folder"
                : "file";
        String absolutePath = file.getAbsolutePath();

        // Prefers /usr/bin/chmod; otherwise /bin/chmod is used without checking that it exists.
        String chmodExecutable
                = new File("/usr/bin/chmod").isFile()
                ? "/usr/bin/chmod"
                : "/bin/chmod";

        final ProcessBuilder chmodProcessBuilder;
        // Arguments are passed directly, not through a shell, so spaces in the path or mode need
        // no quoting.
        if (recursive) {
            chmodProcessBuilder
                    = new ProcessBuilder(chmodExecutable, "-R", mode, absolutePath);
        } else {
            chmodProcessBuilder
                    = new ProcessBuilder(chmodExecutable, mode, absolutePath);
        }

        // Error output joins the normal output, which is read to its end before waiting, so chmod
        // never blocks on a full pipe.
        chmodProcessBuilder.redirectErrorStream(true);
        try {
            final Process chmodProcess = chmodProcessBuilder.start();
            final String output = IOUtils.readString(chmodProcess.getInputStream());
            final int chmodReturn = chmodProcess.waitFor();

            if (chmodReturn == 0) {
                Log.FINE.log("Changed permissions of " + fileType + " " + absolutePath + " to " + mode);
                Log.FINER.log(chmodProcessBuilder.toString() + '\n' + output);
                return true;
            } else {
                Log.WARNING.log("Could not change permissions of " + fileType + " " + absolutePath + " to " + mode + " (chmod returned " + chmodReturn + ")");
                Log.WARNING.log(chmodProcessBuilder.toString() + '\n' + output);
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is rethrown unchecked instead of returning false.
            throw new RuntimeException(e);
        } catch (IOException e) {
            Log.WARNING.log("Could not change permissions of " + fileType + " " + absolutePath + " to " + mode);
            Log.WARNING.log(chmodProcessBuilder.toString() + '\n' + e.getMessage());
        }
        return false;
    }

    private UnixUtils() {
    }
}
