package com.fenmeria.install4j.xmx;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.install4j.api.Util;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;

import java.io.File;

/**
 * Installer action which sets the new XMX value which may have been updated by a former installation action.
 * It expects the environment to define a valid XMX value which will be set in the destination setup.
 * 
 */
@OpenAPI
public class WriteXmxAction implements InstallAction {
    private static final LocalizedStrings messages = new LocalizedStrings(WriteXmxAction.class);
    
    @Override
    public boolean install(final InstallerContext ic) {
        // With no XMX setting, the conf file is left untouched and false is returned.
        boolean result = false;
        String xmx = InstallHelper.getXmxSetting(ic);
        if ((xmx != null) && (!xmx.isEmpty())) {
            final String confPath = InstallHelper.getCurrentBinFile(ic);
            InstallHelper.logInfo(this, "Write XMX value in conf (" + new File(confPath).getAbsolutePath() + "): " + xmx);
            ic.getProgressInterface().setStatusMessage(messages.getString("WriteXmxInfo"));
            com.fenmeria.util.memory.VmOptionsFile.applyOptionsFile(confPath, xmx);
            // The file is read back to confirm the write. A mismatch only warns, and true is still
            // returned.
            String realXmx = com.fenmeria.util.memory.VmOptionsFile.readXmxFromFile(confPath);
            InstallHelper.logInfo(this, "Comparing XMX value in conf (" + new File(confPath).getAbsolutePath() 
                    + "): expected: " + xmx + ", actual: " + realXmx);
            // Exact string comparison, so the stored text must be in the same form that
            // readXmxFromFile returns.
            if (!xmx.equals(realXmx)) {
                Util.showWarningMessage(messages.getStringWithArg("WriteXmxError", xmx));
            }
            result = true;
        } else {
            InstallHelper.logInfo(this, "Leave default XMX value in conf.");
        }
        return result;
    }

    @Override
    public void init(final Context context) {

        // nothing to do
    }

    @Override
    public boolean isRollbackSupported() {

        return true;
    }

    @Override
    public void rollback(final InstallerContext context) {

        // nothing to do
    }
}
