package com.fenmeria.install4j.misc;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.UserCanceledException;

import javax.swing.JOptionPane;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * This action checks whether the currently installed application is not yet running.
 * The check is done by trying to bind an internal TCP port that a running instance claims.
 * If the port is claimed, the user is asked to terminate the running instance and the
 * port is checked again.
 */
@OpenAPI
public class RunningApplicationCheckAction extends AbstractInstallOrUninstallAction
{
    static final private LocalizedStrings messages = new LocalizedStrings(RunningApplicationCheckAction.class);

    /**
     * Check if the given port number is already claimed by another process.
     * @param portNumber the number to check.
     * @return true if it is claimed, false if it can be claimed.
     */
    public static boolean isClaimedPort(int portNumber) {
        ServerSocket socket = null; 
        boolean claimed = true;
        try {
            socket = new ServerSocket(portNumber);
            claimed = false;
        } catch (IOException e) {
            // port in use, leave flag on claimed
        } finally {
            // Release the test socket.
            if (socket != null) {
                 try {
                    socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return claimed;
    }

    /**
     * This method issues a warning as long as the supplied port number is 
     * claimed, unless the context is unattended.
     * @param context current installer or uninstaller context.
     * @param portNumber the port to be checked.
     * @return true if it is allowed to proceed with the installation (asks user if necessary).
     */
    public static boolean validate(Context context, int portNumber) throws UserCanceledException {
        boolean okToProceed = !isClaimedPort(portNumber);
        if(!okToProceed && !context.isUnattended()) {
            String message = null;
            if(context instanceof InstallerContext) {
                message = "SetupAppRunningError";
            } else if(context instanceof UninstallerContext) {
                message = "UninstallAppRunningError";
            }
            message = messages.getStringWithArg(message, 
                context.getCompilerVariable("sys.shortName"));
            InstallHelper.logInfo(RunningApplicationCheckAction.class, message);

            String[] buttons = new String[] {
                 context.getMessage("ButtonOK"),
                 context.getMessage("ButtonCancel")
            };
            while(!okToProceed) {
                // repeated calls are necessary in case application did not yet shut down
                int option = Util.showOptionDialog(message, buttons, JOptionPane.WARNING_MESSAGE);
                if(option == 0) {
                    okToProceed = !isClaimedPort(portNumber); 
               } else {
                   // cancel requested
                   break;
               }
            }
        }
        return okToProceed;
    }

    @Override
    public boolean install(InstallerContext installerContext) throws UserCanceledException {
        return validate(installerContext, getClaimedPort());
    }

    @Override
    public boolean uninstall(UninstallerContext uninstallerContext) throws UserCanceledException {
        return validate(uninstallerContext, getClaimedPort());
    }

    private int claimedPort = 6889;
    
    /**
     * @return the claimedPort
     */
    public int getClaimedPort() {
        return claimedPort;
    }
    
    /**
     * @param claimedPort the claimedPort to set
     */
    public void setClaimedPort(int claimedPort) {
        this.claimedPort = claimedPort;
    }
}
