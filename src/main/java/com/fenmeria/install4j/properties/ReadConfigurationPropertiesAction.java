/*
 * Loads the startup properties of the current ini file into ConfigurationPropertiesStore's cache,
 * where WriteConfigurationPropertiesAction later finds them, and logs how many were read.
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
public class ReadConfigurationPropertiesAction extends AbstractInstallOrUninstallAction
{
    static final private LocalizedStrings messages =
        new LocalizedStrings(ReadConfigurationPropertiesAction.class);

    public boolean install(InstallerContext installerContext)
    {
        try {
            // A false result means the ini file was absent or unreadable, not an error; in the
            // true branch getProperties reads the entry that loadProperties just cached.
            if (ConfigurationPropertiesStore.loadProperties(installerContext)) {
                InstallHelper.logInfo(this, "Read configuration properties ("
                    + ConfigurationPropertiesStore.getProperties(installerContext).size() + ").");
            } else {
                InstallHelper.logInfo(this, "Failed to read configuration properties.");
            }
        } catch (IOException e) {
            // An IOException only produces a warning dialog; the action still returns true, so the
            // installation continues.
            Util.showWarningMessage(messages.getString("ReadPropertiesError") + ": " + e.getMessage());
        }
        return true;
    }

    public boolean uninstall(UninstallerContext uninstallerContext)
    {
        return false;
    }
}
