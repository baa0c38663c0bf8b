/*
 * Stands in for the host of an installer built by install4j: the InstallerContext or
 * UninstallerContext it hands to the beans, with its WizardContext and raw ProgressInterface.
 * One java.lang.reflect.Proxy handler answers the members the beans call; every other member
 * throws UnsupportedOperationException. It also gives the real runtime the InstallerConfig that
 * the installer's i4jparams.conf would give it (application name and version), because Util and
 * the screens read it.
 */
package com.fenmeria.stubs;

import com.install4j.api.ApplicationRegistry;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.context.WizardContext;
import com.install4j.api.screens.Screen;
import com.install4j.runtime.installer.config.InstallerConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.MessageFormat;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Vector;

public final class StubContext implements InvocationHandler {

    /**
     * The installer messages the beans ask for.
     */
    private static final Hashtable MESSAGES = new Hashtable();

    static {
        // Only these seven keys exist in this stub; getMessage throws MissingResourceException for
        // any other key.
        MESSAGES.put("ButtonOK", "OK");
        MESSAGES.put("ButtonCancel", "Cancel");
        MESSAGES.put("ButtonContinue", "Continue");
        MESSAGES.put("WizardPreparing", "Preparing...");
        MESSAGES.put("WizardInstalling", "Installing");
        MESSAGES.put("InstallingLabel", "Please wait while {0} is being installed.");
        MESSAGES.put("UninstallerMenuEntry", "{0} Uninstaller");
    }

    private final Context context;
    private final ProgressInterface rawProgress;
    private final WizardContext wizard;
    private final Map compilerVariables;
    private final Map variables;
    private final File defaultInstallationDirectory;
    private File installationDirectory;
    private ProgressInterface progress;
    private int percentCompleted;
    private boolean unattended;
    private boolean cancelEnabled = true;
    private int forward;
    private final Vector screens = new Vector();
    private final Vector listeners = new Vector();
    private final Vector uninstallFiles = new Vector();

    private StubContext(final Class contextType, final File installationDirectory,
            final Map compilerVariables, final Map installerVariables) throws IOException {
        this.installationDirectory = installationDirectory;
        this.defaultInstallationDirectory = installationDirectory;
        this.compilerVariables = new HashMap(compilerVariables);
        this.variables = new HashMap(installerVariables);
        final ClassLoader loader = StubContext.class.getClassLoader();
        context = (Context) Proxy.newProxyInstance(loader, new Class[] { contextType }, this);
        rawProgress = (ProgressInterface) Proxy.newProxyInstance(loader, new Class[] { ProgressInterface.class }, this);
        wizard = (WizardContext) Proxy.newProxyInstance(loader, new Class[] { WizardContext.class }, this);
        progress = rawProgress;
        setInstallerConfig((String) compilerVariables.get("sys.fullName"), (String) compilerVariables.get("sys.version"));
    }

    /**
     * An installer context on the given installation directory (also the default one), with the
     * compiler variables and the initial installer variables. The application id and media file
     * id are the compiler variables sys.applicationId and sys.mediaFileId.
     */
    public static InstallerContext createInstallerContext(final File installationDirectory,
            final Map compilerVariables, final Map installerVariables) throws IOException {
        return (InstallerContext) new StubContext(InstallerContext.class, installationDirectory,
                compilerVariables, installerVariables).context;
    }

    /**
     * An uninstaller context, as {@link #createInstallerContext}.
     */
    public static UninstallerContext createUninstallerContext(final File installationDirectory,
            final Map compilerVariables, final Map installerVariables) throws IOException {
        return (UninstallerContext) new StubContext(UninstallerContext.class, installationDirectory,
                compilerVariables, installerVariables).context;
    }

    /**
     * The stand-in behind a context made here.
     */
    public static StubContext of(final Context context) {
        return (StubContext) Proxy.getInvocationHandler(context);
    }

    /**
     * Makes the screen known to getScreens, as the installer knows all its screens.
     */
    public void addScreen(final Screen screen) {
        screens.add(screen);
    }

    /**
     * The progress the host itself reports to: prints messages, keeps the percentage.
     */
    public ProgressInterface getRawProgressInterface() {
        return rawProgress;
    }

    /**
     * The progress that getProgressInterface hands to the actions from now on.
     */
    public void setProgressInterface(final ProgressInterface progressInterface) {
        progress = progressInterface;
    }

    /**
     * The number of screens the current screen asked to go forward by itself (goForward), then 0.
     */
    public int takeForward() {
        final int screens = forward;
        forward = 0;
        return screens;
    }

    public Vector getInstallerEventListeners() {
        return listeners;
    }

    public Vector getUninstallFiles() {
        return uninstallFiles;
    }

    public boolean isCancelEnabled() {
        return cancelEnabled;
    }

    public void setUnattended(final boolean unattended) {
        this.unattended = unattended;
    }

    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final String name = method.getName();
        final Object arg = (args != null && args.length > 0) ? args[0] : null;
        if (method.getDeclaringClass() == Object.class) {
            if (name.equals("equals")) {
                return Boolean.valueOf(proxy == arg);
            }
            return name.equals("hashCode") ? (Object) Integer.valueOf(System.identityHashCode(proxy))
                    : "StubContext[" + installationDirectory + "]";
        }
        // context
        if (name.equals("getInstallationDirectory")) {
            return installationDirectory;
        }
        if (name.equals("setInstallationDirectory")) {
            installationDirectory = (File) arg;
            return null;
        }
        if (name.equals("getDefaultInstallationDirectory")) {
            return defaultInstallationDirectory;
        }
        if (name.equals("getCompilerVariable")) {
            return compilerVariables.get(arg);
        }
        if (name.equals("getVariable")) {
            return variables.get(arg);
        }
        if (name.equals("setVariable")) {
            variables.put(arg, args[1]);
            return null;
        }
        if (name.equals("getBooleanVariable")) {
            return Boolean.valueOf(String.valueOf(variables.get(arg)));
        }
        if (name.equals("getApplicationId")) {
            return compilerVariables.get("sys.applicationId");
        }
        if (name.equals("getAddOnApplicationId")) {
            return compilerVariables.get("sys.addOnApplicationId");
        }
        if (name.equals("getMediaFileId")) {
            return compilerVariables.get("sys.mediaFileId");
        }
        if (name.equals("isUpdateInstallation")) {
            final ApplicationRegistry.ApplicationInfo info = ApplicationRegistry.getApplicationInfoByDir(installationDirectory);
            return Boolean.valueOf(info != null && info.getId().equals(compilerVariables.get("sys.applicationId")));
        }
        if (name.equals("isUnattended")) {
            return Boolean.valueOf(unattended);
        }
        if (name.equals("getMessage")) {
            final String message = (String) MESSAGES.get(arg);
            if (message == null) {
                throw new MissingResourceException("No message " + arg, "messages", (String) arg);
            }
            return (args.length == 1) ? message : MessageFormat.format(message, (Object[]) args[1]);
        }
        if (name.equals("getDestinationFile")) {
            final File file = (arg instanceof File) ? (File) arg : new File((String) arg);
            return file.isAbsolute() ? file : new File(installationDirectory, file.getPath());
        }
        if (name.equals("installFile")) {
            final File target = (File) args[1];
            target.getAbsoluteFile().getParentFile().mkdirs();
            Files.copy(((File) arg).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
            uninstallFiles.add(target);
            return Boolean.TRUE;
        }
        if (name.equals("registerUninstallFile")) {
            uninstallFiles.add(arg);
            return null;
        }
        if (name.equals("getScreens") && args != null) {
            final Vector found = new Vector();
            for (int i = 0; i < screens.size(); i++) {
                if (((Class) arg).isInstance(screens.get(i))) {
                    found.add(screens.get(i));
                }
            }
            return found.toArray(new Screen[found.size()]);
        }
        if (name.equals("getExternalFile")) {
            return ((File) arg).getAbsoluteFile();
        }
        if (name.equals("getProgressInterface")) {
            return progress;
        }
        if (name.equals("getWizardContext")) {
            return wizard;
        }
        if (name.equals("goForward")) {
            forward = ((Integer) arg).intValue();
            return null;
        }
        if (name.equals("addInstallerEventListener")) {
            listeners.add(arg);
            return null;
        }
        // wizard
        if (name.equals("setCancelButtonEnabled")) {
            cancelEnabled = ((Boolean) arg).booleanValue();
            return null;
        }
        // raw progress
        if (name.equals("setStatusMessage") || name.equals("setDetailMessage")) {
            // This stub only prints status and detail messages to standard output, and failures to
            // standard error.
            System.out.println("[progress] " + arg);
            return null;
        }
        if (name.equals("setPercentCompleted")) {
            percentCompleted = ((Integer) arg).intValue();
            return null;
        }
        if (name.equals("getPercentCompleted")) {
            return Integer.valueOf(percentCompleted);
        }
        if (name.equals("showFailure")) {
            System.err.println("[progress] " + arg);
            return null;
        }
        // Any member not answered above throws in this stub, although install4j's own contexts
        // implement them.
        throw new UnsupportedOperationException(method.getDeclaringClass().getSimpleName() + "." + name);
    }

    /**
     * Writes what the installer's i4jparams.conf would hold for these members and makes it the
     * runtime's current configuration.
     */
    private static void setInstallerConfig(final String applicationName, final String version) throws IOException {
        final File conf = File.createTempFile("i4jparams", ".conf");
        conf.deleteOnExit();
        final FileWriter out = new FileWriter(conf);
        out.write("<config><general applicationName=\"" + applicationName + "\" applicationVersion=\""
                + version + "\"/></config>");
        out.close();
        try {
            final Field current = InstallerConfig.class.getDeclaredField("currentConfig");
            current.setAccessible(true);
            current.set(null, InstallerConfig.getGeneralConfigFromFile(conf));
        }
        catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
