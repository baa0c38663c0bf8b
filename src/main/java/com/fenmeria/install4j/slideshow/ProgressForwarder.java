/*
 * ProgressInterface wrapper that SlideShowProgressScreen hands out in place of the raw interface.
 * Status, detail and percentage updates are queued on the Swing event dispatch thread as small
 * runnables that reach the display through the shared screen field. Percentage updates also choose
 * which slide is shown. Failures and overwrite, retry or continue questions go unchanged to the
 * wrapped interface, and secondary progress is ignored.
 */
package com.fenmeria.install4j.slideshow;

import com.install4j.api.context.ProgressInterface;
import com.install4j.api.context.UserCanceledException;

import java.io.File;

import javax.swing.SwingUtilities;

final class ProgressForwarder
	implements
		ProgressInterface {

	private final ProgressInterface delegate;
	final SlideShowProgressScreen screen;
	private int percentCompleted;
	/**
	 * Index of the slide last shown, read and written only by SlideShowUpdateRunnable. It starts
	 * at -1, so the first computed index always differs and a slide gets shown.
	 */
	int lastImageIndex;

	ProgressForwarder(final SlideShowProgressScreen screen,
		final ProgressInterface progressInterface) {
		lastImageIndex = -1;
		this.screen = screen;
		delegate = progressInterface;
	}

	public final void setStatusMessage(final String message) {
		SwingUtilities.invokeLater(new StatusMessageRunnable(this, message));
	}

	public final void setDetailMessage(final String message) {
		SwingUtilities.invokeLater(new DetailMessageRunnable(this, message));
	}

	public final int getPercentCompleted() {
		return percentCompleted;
	}

	public final void setPercentCompleted(final int percentCompleted) {
		// negative values are passed on without being stored
		if (percentCompleted >= 0) {
			if (this.percentCompleted == percentCompleted)
				return;
			this.percentCompleted = percentCompleted;
		}
		SwingUtilities.invokeLater(new SlideShowUpdateRunnable(this,
			percentCompleted));
	}

	public final void setSecondaryPercentCompleted(final int percentCompleted) {
	}

	public final void setIndeterminateProgress(
		final boolean indeterminateProgress) {
		// Applied directly on the calling thread, unlike the message and percentage updates, which
		// are queued.
		screen.progressDisplay.setIndeterminateProgress(indeterminateProgress);
	}

	public final void showFailure(final String message) {
		delegate.showFailure(message);
	}

	public final int askOverwrite(final File file) throws UserCanceledException {
		return delegate.askOverwrite(file);
	}

	public final int askRetry(final File file) throws UserCanceledException {
		return delegate.askRetry(file);
	}

	public final boolean askContinue(final File file) throws UserCanceledException {
		return delegate.askContinue(file);
	}

}
