/*
 * Writes the cached startup properties back to the current ini file through
 * ConfigurationPropertiesStore, or deletes that file when the cached set is empty, and logs the
 * count. It depends on an earlier load having filled the cache for this ini file.
 */
package com.fenmeria.install4j.properties;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.AbstractInstallOrUninstallAction;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;

import java.io.IOException;

@OpenAPI
public class WriteConfigurationPropertiesAction extends AbstractInstallOrUninstallAction
{
    static final private LocalizedStrings messages =
        new LocalizedStrings(WriteConfigurationPropertiesAction.class);

    public boolean install(InstallerContext installerContext)
    {
        try {
            // saveProperties returns false only when nothing was cached for this ini file, and in
            // that case nothing is written.
            if (ConfigurationPropertiesStore.saveProperties(installerContext)) {
                InstallHelper.logInfo(this, "Wrote configuration properties ("
                    + ConfigurationPropertiesStore.getProperties(installerContext).size() + ").");
            } else {
                InstallHelper.logInfo(this, "Failed to write configuration properties.");
            }
        } catch (IOException e) {
            // A write failure shows a warning dialog only; returning true keeps the installation
            // running.
            Util.showWarningMessage(messages.getString("WritePropertiesError") + ": " + e.getMessage());
        }
        return true;
    }

    public boolean uninstall(UninstallerContext uninstallerContext)
    {
        return false;
    }
}
