/*
 * Static Windows helpers: open a file with its associated program through rundll32, find the
 * directory named by ALLUSERSPROFILE and paths under it, and grant a SID access to a path with
 * icacls. The profile overloads chain, each adding one child to the previous result, so a missing
 * base directory yields null at every level. Granting logs the outcome and returns true only when
 * icacls exits with 0.
 */
package com.fenmeria.modules.utils.system;

import com.fenmeria.modules.utils.io.IOUtils;
import com.fenmeria.modules.utils.logging.Log;

import java.io.File;
import java.io.IOException;

public class WindowsUtils {
    public static Process launchApplicationByFile(File application) throws IOException {
        return Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + application.getAbsolutePath());
    }

    public static File getAllUsersProfile() {
        File file = null;

        String allUsersProfile = System.getenv("ALLUSERSPROFILE");
        if (allUsersProfile != null) {
            file = new File(allUsersProfile);
            // A variable that is set but does not name an existing directory is treated like an
            // unset one, giving null.
            if (!file.isDirectory()) {
                file = null;
            }
        }

        return file;
    }

    public static File getAllUsersProfile(String path) {
        File file = getAllUsersProfile();
        // Only the base directory is checked; the child path may not exist.
        return file != null ? new File(file, path) : null;
    }

    public static File getAllUsersProfile(String path, String path2) {
        File file = getAllUsersProfile(path);
        return file != null ? new File(file, path2) : null;
    }

    public static File getAllUsersProfile(String path, String path2, String path3) {
        File file = getAllUsersProfile(path, path2);
        return file != null ? new File(file, path3) : null;
    }

    private WindowsUtils() {
    }

    public static boolean grantPermissions(File toWhat, boolean giveFullAccess, WindowsSID group) {
        // Nothing is run on other systems, so the call reports false.
        if (!SystemUtils.isWindowsSystem()) {
            return false;
        }
        String name = toWhat.getAbsolutePath();
        String type = toWhat.isDirectory() ? "folder" : "file";

        // The leading "*" makes icacls read the value as a SID; the suffix is :F for full access
        // or :RX for read and execute, e.g. "*<sid>:RX".
        String sidString = "*" + group.getSID() + (giveFullAccess ? ":F" : ":RX");
        String accessType = giveFullAccess ? " full " : " read-only ";

        // icacls is started directly so that the path is not interpreted by a shell
        ProcessBuilder processBuilder = new ProcessBuilder("icacls", name, "/grant", sidString);
        try {
            Process p = processBuilder.start();
            int result = p.waitFor();
            // Both streams are read after the process ends; stderr is logged on failure and stdout
            // only at FINER on success.
            String stderr = IOUtils.readString(p.getErrorStream());
            String stdout = IOUtils.readString(p.getInputStream());
            if (result != 0) {
                Log.WARNING.log("Could not grant " + group.name() + " " + accessType + " access to " + type + " "
                        + name + " (Returned " + result + ")");
                Log.WARNING.log(processBuilder.toString() + "\n" + stderr);
            } else {
                Log.FINE.log("Granted " + group.name() + " " + accessType + " access to " + type + " " + name);
                Log.FINER.log(processBuilder.toString() + "\n" + stdout);
                return true;
            }
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked instead of being reported as a false result.
            throw new RuntimeException(e);
        } catch (IOException e) {
            // A failure to start icacls is logged with the exception message and falls through to
            // return false.
            Log.WARNING.log("Could not grant " + group.name() + " " + accessType + " access to " + type + " " + name);
            Log.WARNING.log(processBuilder.toString() + "\n" + e.getMessage());
        }
        return false;
    }
}
