package com.fenmeria.install4j.xmx;

import com.fenmeria.install4j.environment.InstallHelper;
import com.fenmeria.install4j.environment.LocalizedStrings;
import com.fenmeria.modules.utils.obfuscation.OpenAPI;
import com.fenmeria.modules.utils.system.SystemUtils;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;

import java.io.File;

/**
 * Installer action which reads the XMX value from a previous installation if there is one.
 * If no value is found, or the found value equals the initial value, a RAM based value
 * is proposed for the XMX.
 * 
 */
@OpenAPI
public class ReadXmxAction implements InstallAction {
    /**
     * Source of the localized status text.
     */
    private static final LocalizedStrings messages = new LocalizedStrings(ReadXmxAction.class);
    
    /**
     * The initial Xmx value for 32-bit installations.
     */
    private int initialXmx32 = 768;
    /**
     * The initial Xmx value for 64-bit installations.
     */
    private int initialXmx64 = 1024;
    
    /**
     * This method will be used from the java api to query initialXmx32.
     * @return String representation of the int value
     */
    public String getInitialXmx32() {
        // Values are megabytes, matching what install compares through getXmxMegabytes.
        return String.valueOf(this.initialXmx32);
    }
    
    /**
     * This String parameter will be handed from the install4j Framework.
     * @param xmx32 The String representation of the int to be stored.
     */
    public void setInitialXmx32(final String xmx32) {
        // Non-numeric text throws NumberFormatException, and the field keeps its old value.
        this.initialXmx32 = Integer.parseInt(xmx32);
    }
    
    /**
     * This method will be used from the java api to query initialXmx64.
     * @return String representation of the int value
     */
    public String getInitialXmx64() {
        return String.valueOf(this.initialXmx64);
    }
    
    /**
     * This String parameter will be handed from the install4j Framework.
     * @param xmx64 The String representation of the int to be stored.
     */
    public void setInitialXmx64(final String xmx64) {
        this.initialXmx64 = Integer.parseInt(xmx64);
    }
    
    /**
     * Query the appropriate initialXmx value (initialXmx32 or initialXmx64) for the current platform.
     * @return the configured initial Xmx value.
     */
    public int getInitialXmx() {
        // Platform bitness decides which configured value counts as the initial one.
        if (SystemUtils.is64BitPlatform()) {
            return initialXmx64;
        }
        else {
            return initialXmx32;
        }
    }
    
    /**
     * This method will answer if the given xmx equals the configured initial Xmx value.
     */
    public boolean isInitialXmx(final int xmx) {
        // A found value equal to this is treated as never changed by the user.
        if (getInitialXmx() == xmx) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public void init(final Context context) {

        // nothing to do
    }

    /**
     * Rollback is reported as supported, but rollback itself does nothing.
     */
    @Override
    public boolean isRollbackSupported() {
        return true;
    }

    /**
     * Sources are tried in order and the first non-null value wins. Always returns true, so a
     * missing value never stops the installation.
     */
    @Override
    public boolean install(final InstallerContext ic) {
        ic.getProgressInterface().setStatusMessage(messages.getString("ReadXmxInfo"));
        String xmx = null;

        // On macOS, bin files are read first. For Info.plist files, the largest Xmx found in the
        // file is taken.
        if (InstallHelper.isMacOs()) {
            
            // try to read xmx from previous bin file
            xmx = com.fenmeria.util.memory.VmOptionsFile.readXmxFromFile(InstallHelper.getPreviousBinFile(ic));
            
            if (xmx == null) {
                // try to find xmx in previous info.plist
                xmx = com.fenmeria.util.memory.VmOptionsFile.findLargestXmx(InstallHelper.getPreviousMacInfoFile(ic));
            }
            
            if (xmx == null) {
                // try to read xmx from current bin file (if they did an update install)
                xmx = com.fenmeria.util.memory.VmOptionsFile.findLargestXmx(InstallHelper.getCurrentBinFile(ic));
            }
            
            if (xmx == null) {
                // then try current info.plist
                xmx = com.fenmeria.util.memory.VmOptionsFile.findLargestXmx(InstallHelper.getCurrentMacInfoFile(ic));
            }
            
            if (xmx == null) {
                // guess previous install dir and try to read xmx from that bin file
                final String guessed = InstallHelper.guessPreviousInstallDir(ic);
                xmx = com.fenmeria.util.memory.VmOptionsFile.readXmxFromFile(InstallHelper.getBinFilePath(guessed, ic));
                
                if (xmx == null) {
                    // and finally guessed previous info.plist
                    xmx = com.fenmeria.util.memory.VmOptionsFile.findLargestXmx(InstallHelper.getMacInfoPath(guessed, ic));
                }
            }
            
        } else {
            // try to read xmx from previous bin file
            xmx = readXmxFromInstallDir(InstallHelper.getPreviousBinFile(ic), ic);
            
            if (xmx == null) {
                // try to read xmx from current bin file (if they did an update install)
                xmx = readXmxFromInstallDir(InstallHelper.getCurrentBinFile(ic), ic);
            }
            
            if (xmx == null) {
                // then try bin file in the install dir from the windows registry
                final String registryInstallDir = InstallHelper.getWinRegistryInstallDir();
                xmx = readXmxFromInstallDir(InstallHelper.getBinFilePath(registryInstallDir, ic), ic);
            }
            
            if (xmx == null) {
                // guess previous install dir and try to read xmx from it
                final String guessed = InstallHelper.guessPreviousInstallDir(ic);
                xmx = readXmxFromInstallDir(InstallHelper.getBinFilePath(guessed, ic), ic);
            }
        }
        // The finally block shows diagnostics in debug mode on every exit, including the early
        // return below.
        try {
	        if ((xmx != null) && (xmx.length() > 0)) {
	            InstallHelper.logInfo(this, "Found XMX value in previous installation: " + xmx);
	            // The text is stored first, then read back as megabytes so it can be compared with
	            // the initial value.
	            InstallHelper.setXmxFromText(ic, xmx);
	            final int xmxInt = InstallHelper.getXmxMegabytes(ic);
	            // A value that differs from the initial one is kept as the user's choice. An equal
	            // value falls through and is replaced by the recommendation.
	            if (!isInitialXmx(xmxInt)) {
	                return true;
	            }
	            InstallHelper.logInfo(this, "Current XMX " + xmx + " equals the initial value.");
	        }
	        else {
	            InstallHelper.logInfo(this, "Could not find XMX value in previous installation");
	        }
	        
	        // no usable xmx found, so set defaults
	
	        final int systemMb = InstallHelper.getSystemMemoryMb();
	        final int maxXmx = InstallHelper.getMaxXmx();
	        
	        // systemMb and maxXmx only feed the log line; the recommendation alone is stored.
	        int useXmx = InstallHelper.getRecommendedXmx();
	        
	        InstallHelper.logInfo(this, "Suggested " + useXmx + "M as a good XMX value (RAM " + systemMb + "M, MAX " + maxXmx + "M)");
	        InstallHelper.setXmx(ic, useXmx);
        
        } finally {
        	if (Boolean.getBoolean("install4j.debug")) {
            	InstallHelper.showDiagnostics(ic, "<b>ReadXmxAction</b>");
            }
        }
        
        return true;
    }
    
    /**
     * Returns null for a null or empty path, an unresolved root, or an incompatible installation.
     * Otherwise returns whatever the file yields, which may itself be null or empty.
     */
    private static String readXmxFromInstallDir(final String path, final InstallerContext context) {
        if ((path != null) && (!path.isEmpty())) {
            
            final String dirPath = InstallHelper.getInstallRoot(path);
            
            // A foreign installation is skipped, so its memory setting is not carried over.
            if (dirPath != null && !InstallHelper.isForeignInstall(new File(dirPath), context, true)) {
                final String xmx = com.fenmeria.util.memory.VmOptionsFile.readXmxFromFile(path);
                if ((xmx != null) && (!xmx.isEmpty())) {
                    InstallHelper.logInfo(ReadXmxAction.class, "Reading XMX in from compatible installation dir: " + dirPath);
                }
                return xmx;
            }
            else {
                // Also reached when dirPath is null, in which case "null" is logged.
                InstallHelper.logInfo(ReadXmxAction.class, "Ignoring XMX in from incompatible installation dir: " + dirPath);
            }
        }
        return null;
    }

    @Override
    public void rollback(final InstallerContext context) {

        // nothing to do
    }
}
