package com.fenmeria.install4j.misc;

import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.context.UninstallerContext;

import javax.swing.JOptionPane;

/**
 * This action checks if the installer that is about to set up a 32-bit
 * version of the software is run on a 64-bit machine and asks for permission
 * to continue. 
 * 
 * @see Util#is64BitWindows()
 */
@OpenAPI
public class CheckArchitectureAction extends AbstractInstallOrUninstallAction
{
    static final private LocalizedStrings messages = new LocalizedStrings(
        CheckArchitectureAction.class);

    /**
     * Checks if this installer is for 32-bit Windows and is installed on a 64-bit Windows version.
     * @return true if 32-bit installer + 64-bit Windows.
     */
    public static boolean is32BitInstallerOn64BitSystem()
    {
        if(Util.is64BitWindows()) {
            if("32".equals(System.getProperty("sun.arch.data.model"))) {
                return true;
            }
        }
        return false;
    }
    
    public boolean install(InstallerContext context) throws UserCanceledException
    {
        if(is32BitInstallerOn64BitSystem()) {
            boolean okToProceed = false;
            String[] buttons = new String[] {
                 context.getMessage("ButtonContinue"),
                 context.getMessage("ButtonCancel")
            };
            String message;
            if((message = getMessage()) == null || message.isEmpty()) {
                message = messages.getStringWithArg("CheckArchitectureWarning", 
                    context.getCompilerVariable("sys.shortName"));
            }
            int option = Util.showOptionDialog(message, buttons, JOptionPane.WARNING_MESSAGE);
            if(option == 0) {
                okToProceed = true;
            }
            return okToProceed;
        }
        return true;
    }

    public boolean uninstall(UninstallerContext uninstallerContext)
    {
        return true;
    }
    
    private String message = "";
    
    /**
     * @return the message
     * Empty means a generic message is shown.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set.
     * Empty means a generic message is shown.
     */
    public void setMessage(String message) {
        this.message = message;
    }
}
