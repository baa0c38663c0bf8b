package com.fenmeria.install4j.xmx;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.text.JTextComponent;

/**
 * Closes every modal dialog (Util.showMessage and the like) shown while a test runs and keeps its
 * text, so a dialog neither hangs the run nor goes unseen. Stop it when the test ends.
 */
public final class DialogCloser extends TimerTask {

	/** The texts of the dialogs closed so far, one a dialog. */
	public final Vector<String> texts = new Vector<>();

	private final Timer timer = new Timer(true);

	public DialogCloser() {
		timer.schedule(this, 50, 50);
	}

	@Override
	public void run() {
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && ((JDialog) window).isModal() && window.isShowing()) {
				texts.add(text(window));
				window.dispose();
			}
		}
	}

	public void stop() {
		timer.cancel();
	}

	private static String text(final Container container) {
		String text = "";
		for (Component component : container.getComponents()) {
			text += (component instanceof JTextComponent) ? ((JTextComponent) component).getText()
					: (component instanceof Container) ? text((Container) component) : "";
		}
		return text;
	}
}
