package com.fenmeria.install4j;

import com.fenmeria.stubs.StubContext;
import com.install4j.api.ApplicationRegistry;
import com.install4j.api.context.InstallerContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The host's part in the bean tests: the stand-in context with the sample compiler variables of
 * example/beans.txt, recorded installations, and a daemon thread that answers the modal dialogs
 * the beans show.
 */
public final class Host {

	public static final Map VARIABLES = new HashMap(Map.of("fenmeria.product", "Demo", "fenmeria.vendor", "Fenmeria",
			"fenmeria.version", "4.1", "sys.shortName", "Demo", "sys.fullName", "Demo 4.1", "sys.version", "4.1",
			"sys.applicationId", "8125-2417-9876-5432", "sys.mediaFileId", "42"));

	public static InstallerContext installer(final File dir) throws IOException {
		return StubContext.createInstallerContext(dir, VARIABLES, new HashMap());
	}

	/**
	 * Records an installation in dir, as ApplicationRegistry reads it (mediaSetId left out when null).
	 */
	public static File record(final File dir, final String id, final String version, final String mediaSetId)
			throws IOException {
		final File file = new File(dir, ApplicationRegistry.RECORD_FILE);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "id=" + id + "\nname=Demo\nversion=" + version + "\n"
				+ (mediaSetId == null ? "" : "mediaSetId=" + mediaSetId + "\n"));
		return dir;
	}

	public static <T extends Component> List<T> findAll(final Container root, final Class<T> type) {
		final List<T> found = new ArrayList<>();
		for (Component child : root.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(findAll((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * The texts the dialog shows outside its buttons.
	 */
	public static String message(final JDialog dialog) {
		final StringBuilder text = new StringBuilder();
		findAll(dialog, JLabel.class).forEach(label -> text.append(label.getText()).append('\n'));
		findAll(dialog, JTextComponent.class).forEach(area -> text.append(area.getText()).append('\n'));
		return text.toString().trim();
	}

	/**
	 * Presses the button with this text.
	 */
	public static Consumer<JDialog> click(final String text, final List<String> messages) {
		return dialog -> {
			messages.add(message(dialog));
			findAll(dialog, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().get().doClick();
		};
	}

	/**
	 * Starts a daemon thread that runs one step on the event thread for each modal dialog shown, in
	 * turn; it ends after the last step. Join it to see that every dialog came.
	 */
	@SafeVarargs
	public static Thread answer(final Consumer<JDialog>... steps) {
		final Thread thread = new Thread(() -> {
			try {
				for (Consumer<JDialog> step : steps) {
					JDialog dialog = null;
					while (dialog == null) {
						Thread.sleep(50);
						for (Window window : Window.getWindows()) {
							if (window instanceof JDialog && ((JDialog) window).isModal() && window.isShowing()) {
								dialog = (JDialog) window;
							}
						}
					}
					final JDialog shown = dialog;
					SwingUtilities.invokeAndWait(() -> step.accept(shown));
					while (shown.isShowing()) {
						Thread.sleep(20);
					}
				}
			}
			catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		});
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private Host() {
	}
}
