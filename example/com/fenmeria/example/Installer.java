/*
 * Plays the installer that install4j's compiler would build, in the stand-in context of
 * com.fenmeria.stubs.StubContext: reads a bean list, creates each bean, sets its properties, hands
 * it the context and calls it as install4j does.
 *
 * Usage: Installer <bean list> <installation directory> [uninstall]
 * The bean list holds the compiler variables first, one "name=value" a line, then one bean a line:
 * "class name | property=value | ..."; '#' starts a comment line.
 * With "uninstall" the actions are uninstalled and the screens left out.
 * With -Dexample.next=<milliseconds> every screen presses its Next button by itself after that time.
 */
package com.fenmeria.example;

import com.fenmeria.stubs.StubContext;
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.actions.Action;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.events.EventType;
import com.install4j.api.events.InstallerEvent;
import com.install4j.api.events.InstallerEventListener;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Runs a bean list the way an install4j installer or uninstaller would, printing a line on
 * standard output for each step. main first reads the whole list into compiler variables and a
 * Vector of configured beans, builds the context from those variables and registers every screen
 * with the host before any of them runs. It then walks the beans in list order. A screen gets its
 * lifecycle calls and a window. An action is initialised, run, and moves the progress of the
 * screen before it. The progress window of a screen that goes on by itself stays open until the
 * next shown screen or the end of the run.
 */
public final class Installer {

    public static void main(final String[] args) throws Exception {
        final boolean uninstall = args.length > 2 && args[2].equals("uninstall");
        final File installationDirectory = new File(args[1]).getAbsoluteFile();
        // The installations of this machine are those recorded in and below the given directory.
        if (System.getProperty(ApplicationRegistry.REGISTRY_PROPERTY) == null) {
            System.setProperty(ApplicationRegistry.REGISTRY_PROPERTY, installationDirectory.getPath());
        }
        final Map compilerVariables = new HashMap();
        final Vector beans = new Vector();
        final BufferedReader in = new BufferedReader(new FileReader(args[0]));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            // The separator absorbs the spaces around each '|', so "a.B | x = 1" gives "a.B" and
            // "x = 1".
            final String[] parts = line.trim().split("\\s*\\|\\s*");
            if (parts[0].isEmpty() || parts[0].startsWith("#")) {
                continue;
            }
            // Any line that is a single part with '=' after its first char is a variable, wherever
            // it sits in the list. It splits at the first '=', so "sys.fullName=My App" gives
            // "sys.fullName" and "My App", and a value may itself contain '='.
            if (parts.length == 1 && parts[0].indexOf('=') > 0) {
                compilerVariables.put(parts[0].substring(0, parts[0].indexOf('=')).trim(),
                        parts[0].substring(parts[0].indexOf('=') + 1).trim());
            }
            else {
                beans.add(createBean(parts));
            }
        }
        in.close();

        // The context is built only after the whole list is read, so variables listed after beans
        // are still seen.
        final Context context = uninstall
                ? (Context) StubContext.createUninstallerContext(installationDirectory, compilerVariables, new HashMap())
                : (Context) StubContext.createInstallerContext(installationDirectory, compilerVariables, new HashMap());
        final StubContext host = StubContext.of(context);
        // All screens are added before the run loop starts, so the host already knows the later
        // screens while earlier ones are shown.
        for (int i = 0; i < beans.size(); i++) {
            if (isScreen(beans.get(i), uninstall)) {
                ((InstallerScreen) beans.get(i)).setInstallerContext((InstallerContext) context);
                host.addScreen((Screen) beans.get(i));
            }
        }

        JDialog progressWindow = null;
        // Actions before the first screen are counted from index 0 and report to the progress
        // interface the context starts with.
        int actions = countActions(beans, 0, uninstall);
        int done = 0;
        for (int i = 0; i < beans.size(); i++) {
            final Object bean = beans.get(i);
            if (isScreen(bean, uninstall)) {
                final Screen screen = (Screen) bean;
                // A window kept for a screen that goes on by itself is closed as soon as the next
                // screen, hidden or not, is reached.
                if (progressWindow != null) {
                    progressWindow.dispose();
                    progressWindow = null;
                }
                // Progress restarts for each screen over the beans up to the next one, so 3 such
                // beans report 33, 66 and 100 percent.
                actions = countActions(beans, i + 1, uninstall);
                done = 0;
                // A hidden screen still resets the progress count, but gets no lifecycle calls and
                // no window.
                if (screen.isHidden()) {
                    System.out.println("[example] " + name(screen) + " is hidden");
                    continue;
                }
                if (screen instanceof FormPanelContainer) {
                    // the form components the compiler would configure: none
                    ((FormPanelContainer) screen).setFormPanel(new JPanel(), null);
                }
                final JComponent component = screen.createComponent();
                screen.willActivate();
                for (int j = 0; j < host.getInstallerEventListeners().size(); j++) {
                    ((InstallerEventListener) host.getInstallerEventListeners().get(j)).installerEvent(
                            new InstallerEvent(screen, context, EventType.SHOW_SCREEN));
                }
                screen.activated();
                host.setProgressInterface(screen.getProgressInterface(host.getRawProgressInterface()));
                // When forward is true the window is shown without a Next button and without
                // blocking, and the actions that follow run while it stays open.
                final boolean forward = host.takeForward() > 0;
                System.out.println("[example] " + name(screen) + ": " + screen.getTitle()
                        + (forward ? " (goes on by itself)" : ""));
                final JDialog window = window(screen, component, !forward);
                // a modal window returns here once Next was pressed and next() returned true
                window.setVisible(true);
                if (forward) {
                    progressWindow = window;
                }
            }
            else if (uninstall ? bean instanceof UninstallAction : bean instanceof InstallAction) {
                final Action action = (Action) bean;
                action.init(context);
                final boolean result = uninstall ? ((UninstallAction) action).uninstall((UninstallerContext) context)
                        : ((InstallAction) action).install((InstallerContext) context);
                System.out.println("[example] " + name(action) + (uninstall ? ": uninstall " : ": install ") + result);
                // actions counts every bean up to the next screen and is at least 1 here, because
                // this action is among them, so the division never meets zero.
                context.getProgressInterface().setPercentCompleted(++done * 100 / actions);
            }
        }
        if (progressWindow != null) {
            progressWindow.dispose();
        }
        System.out.println("[example] done: installation directory " + context.getInstallationDirectory()
                + ", " + host.getUninstallFiles().size() + " files registered for uninstall");
        // Explicit exit, because the AWT threads started by the windows would otherwise keep the
        // JVM running.
        System.exit(0);
    }

    /**
     * The screens of the list are the installer's; the uninstaller only runs the actions.
     */
    private static boolean isScreen(final Object bean, final boolean uninstall) {
        // In uninstall mode no bean is a screen, so countActions then counts every bean from its
        // start index to the end of the list.
        return !uninstall && bean instanceof InstallerScreen;
    }

    /**
     * The number of actions from index start up to the next screen.
     */
    private static int countActions(final Vector beans, final int start, final boolean uninstall) {
        int count = 0;
        // Counts every non-screen bean in the range, whether or not it is an action run in this
        // mode.
        for (int i = start; i < beans.size() && !isScreen(beans.get(i), uninstall); i++) {
            count++;
        }
        return count;
    }

    private static String name(final Object bean) {
        return bean.getClass().getSimpleName();
    }

    private static Object createBean(final String[] parts) throws Exception {
        // The class needs a no-argument constructor, and the new bean is configured only through
        // its write methods.
        final Object bean = Class.forName(parts[0]).getDeclaredConstructor().newInstance();
        // IGNORE_ALL_BEANINFO makes the properties come from the class's own getters and setters,
        // not from any BeanInfo class.
        final PropertyDescriptor[] descriptors = Introspector.getBeanInfo(bean.getClass(),
                Introspector.IGNORE_ALL_BEANINFO).getPropertyDescriptors();
        for (int i = 1; i < parts.length; i++) {
            // A property part without '=' makes indexOf return -1, and the substring call then
            // throws.
            final String property = parts[i].substring(0, parts[i].indexOf('=')).trim();
            final String value = parts[i].substring(parts[i].indexOf('=') + 1).trim();
            Method setter = null;
            // There is no break, so if two descriptors share the name the last one wins.
            for (int j = 0; j < descriptors.length; j++) {
                if (descriptors[j].getName().equals(property)) {
                    setter = descriptors[j].getWriteMethod();
                }
            }
            if (setter == null) {
                throw new IllegalArgumentException(parts[0] + " has no property " + property);
            }
            final Class type = setter.getParameterTypes()[0];
            // Only int, boolean, ExternalFile, File and String setters can be served.
            // Boolean.valueOf gives false for anything but "true" in any case, and Integer.valueOf
            // throws on a value such as "ten".
            setter.invoke(bean, (type == int.class) ? (Object) Integer.valueOf(value)
                    : (type == boolean.class) ? (Object) Boolean.valueOf(value)
                    : (type == ExternalFile.class) ? (Object) new ExternalFile(value)
                    : (type == File.class) ? (Object) new File(value) : value);
        }
        return bean;
    }

    /**
     * A plain window with the screen's title, subtitle and component, and a Next button that
     * closes it once the screen's next() returns true.
     */
    private static JDialog window(final Screen screen, final JComponent component, final boolean withNext) {
        // With withNext false the window is modeless, so setVisible returns at once and the caller
        // goes on.
        final JDialog window = new JDialog((Frame) null, screen.getTitle(), withNext);
        final JPanel head = new JPanel(new GridLayout(2, 1));
        final JLabel title = new JLabel(screen.getTitle());
        title.setFont(title.getFont().deriveFont(Font.BOLD));
        head.add(title);
        head.add(new JLabel(screen.getSubTitle()));
        head.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        final JPanel body = new JPanel(new BorderLayout());
        body.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        // CENTER stretches the component to the window's height; NORTH keeps its preferred height.
        body.add(component, screen.isFillVertical() ? BorderLayout.CENTER : BorderLayout.NORTH);
        window.add(head, BorderLayout.NORTH);
        window.add(body, BorderLayout.CENTER);
        if (withNext) {
            final JButton next = new JButton("Next");
            next.addActionListener(e -> {
                // If next() returns false the window stays open and the modal setVisible in main
                // keeps blocking.
                if (screen.next()) {
                    window.dispose();
                }
            });
            final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(next);
            window.add(buttons, BorderLayout.SOUTH);
            if (Integer.getInteger("example.next") != null) {
                // Fires once on the event thread after the given milliseconds. If that press is
                // refused by next(), the window waits for a manual one.
                final Timer press = new Timer(Integer.getInteger("example.next").intValue(), e -> next.doClick());
                press.setRepeats(false);
                press.start();
            }
        }
        window.setSize(600, 450);
        window.setLocationRelativeTo(null);
        return window;
    }
}
