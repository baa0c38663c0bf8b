package com.fenmeria.install4j.workarounds;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.File;

/**
 * This action fixes the installation folder if necessary. If the chosen folder contains other
 * installations, a subfolder named after the version is used instead. If the chosen folder is
 * another installation, the default installation folder is used. If the chosen folder lies
 * inside an installation, its parent folder is used.
 */
@OpenAPI
public class ValidateInstallationFolderAction extends AbstractInstallOrUninstallAction {

    /**
     * Source of the localized error texts shown when validation fails.
     */
    private static final LocalizedStrings messages = new LocalizedStrings(ValidateInstallationFolderAction.class);

    /**
     * Validates the context's current installation directory and shows a dialog for any error.
     */
    public static boolean validateInstallationFolder(final Context context) {
        final File target = context.getInstallationDirectory();
        
        return validateInstallationFolder(target, context);
    }
    
    public static boolean validateInstallationFolder(final File target,
            final Context context) {
        
        return validateInstallationFolder(target, context, false);
    }
    
    /**
     * Checks run in a fixed order: a plain file, a folder inside an installation, a folder that is
     * an installation, then a folder containing installations. Only the first match sets the
     * message. Returns true only when none apply. isSilent suppresses the dialog but does not
     * change the result.
     */
    public static boolean validateInstallationFolder(final File target, 
            final Context context, final boolean isSilent) {
        
        boolean valid = true;
        String message = null;
        
        // Produces output only when the install4j.debug system property is true.
        debugInfo(context, target);
        
        //
        // Check several invalid situations
        //
        
        if (target.exists() && !target.isDirectory()) {
            
            valid = false;
            message = messages.getString("ValidateInstallationFolderIsFile");
        }
        else if (InstallHelper.isInsideApplication(target)) {

            //
            // Fail if the target lies inside an installation.
            //
            valid = false;
            message = messages.getString("ValidateInstallationFolderIsInsideInstallation");
        }
        else if (InstallHelper.isForeignInstall(target, context)) {
            
            //
            // Avoid installing within another installation folder
            //
            
            valid = false;
            message = messages.getString("ValidateInstallationFolderIsOtherInstallation");
        }
        else if (InstallHelper.containsForeignInstall(target)) {
            
            //
            // Avoid installing into a folder which already contains installations
            //
            valid = false;
            message = messages.getString("ValidateInstallationFolderContainsInstallations");
        }
        
        //
        // Show the error message if necessary
        //
        
        if (!valid && !isSilent && message != null && !message.trim().isEmpty()) {
            
            // Skipped when the localized text is missing or blank, so a false result can come back
            // with no dialog shown.
            Util.showMessage(message);
        }
        
        //
        // Store the top most non-existing parent.
        //
        
        if (valid) {
            
            // Stored only for a valid target, so the variable always reflects the last successful
            // validation.
            final File root = InstallHelper.getFirstNonexistentAncestor(target);
            InstallHelper.logInfo(ValidateInstallationFolderAction.class,"Top most non-existing parent: " + root);
            // getInstallationFolderRoot reads this back under the same variable name; both must
            // change together.
            context.setVariable("installation.folder.root", root);
        }
        
        return valid;
    }

    /**
     * Picks the installation folder root which was stored by the last successful validation.
     * 
     * @param context The current installer (or uninstaller) context
     * @return The top most non-existing parent of the installation folder, or null if none was stored
     */
    public static File getInstallationFolderRoot(final Context context) {
        
        final Object obj = context.getVariable("installation.folder.root");
        // A non-File value stored under this name would raise ClassCastException here.
        return obj != null ? (File) obj : null;
    }
    
    /**
     * Unlike validation, this corrects the folder instead of failing, and always returns true. The
     * order differs from validation: containing installations is tested first, so a folder that
     * both is and contains an installation gets a version subfolder.
     */
    @Override
    public boolean install(final InstallerContext context) {
        
        debugInfo(context);
        
        final File target = context.getInstallationDirectory();
        
        File result = target;
        
        if (InstallHelper.containsForeignInstall(target)) {
            
            //
            // The chosen folder contains other installations,
            // so a subfolder named after the version is used instead.
            //
            
            result = new File(target, context.getCompilerVariable("sys.version"));
        }
        else if (InstallHelper.isForeignInstall(target, context)) {
            
            // The default directory is used as it is, without being checked again.
            result = context.getDefaultInstallationDirectory();
        }
        else if (InstallHelper.isInsideApplication(target)) {
            
            // The path is made absolute first, so a relative single-name path still has a parent.
            result = target.getAbsoluteFile().getParentFile();
        }
        
        // The directory is only changed, logged and dumped when a correction actually happened.
        if (!result.equals(target)) {
            
            context.setInstallationDirectory(result);
            InstallHelper.logInfo(this, "Fixed installation directory from " + target + " to " + result);
            debugInfo(context);
        }
        
        return true;
    }
    
    public static void debugInfo(final Context context) {
        
        debugInfo(context, null);
    }
    
    /**
     * A null target means the context's installation directory. UpdateInstallation is always
     * reported as false for an uninstaller context.
     */
    public static void debugInfo(final Context context, File target) {
        
        if (Boolean.getBoolean("install4j.debug")) {
            
            if (target == null) {
                
                target = context.getInstallationDirectory();
            }
            
            InstallHelper.logInfo(ValidateInstallationFolderAction.class, 
                    new StringBuilder("\n  ")
                    .append("InstallationDirectory")
                    .append(": ").append(context.getInstallationDirectory()).append("\n  ")
                    .append("UpdateInstallation")
                    .append(": ").append(context instanceof InstallerContext 
                            ? ((InstallerContext)context).isUpdateInstallation() : false).append("\n  ")
                    .append("MediaFileId")
                    .append(": ").append(context.getMediaFileId()).append("\n  ")
                    .append("Target.MediaFileId")
                    .append(": ").append(InstallHelper.getMediaSetIdForDir(target)).append("\n  ")
                    .append("ApplicationId")
                    .append(": ").append(context.getApplicationId()).append("\n  ")
                    .append("AddOnApplicationId")
                    .append(": ").append(context.getAddOnApplicationId()).append("\n  ")
                    .append("ConfirmedUpdateInstallation")
                    .append(": ").append(context.getBooleanVariable("sys.confirmedUpdateInstallation")).append("\n  ")
                    .append("64BitWindows")
                    .append(": ").append(Util.is64BitWindows()).append("\n  ")
                    .append("sun.arch.data.model")
                    .append(": ").append(System.getProperty("sun.arch.data.model")).toString());

        }
    }
  
    /**
     * Nothing to do on uninstall.
     */
    @Override
    public boolean uninstall(UninstallerContext context) {
        return true;
    }
}
