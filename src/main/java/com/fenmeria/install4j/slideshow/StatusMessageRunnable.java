/*
 * Runnable that, on the event dispatch thread, passes one status message captured at construction
 * to the progress display of the forwarder's screen.
 */
package com.fenmeria.install4j.slideshow;

final class StatusMessageRunnable implements Runnable {

	private ProgressForwarder forwarder;

	private String message;

	StatusMessageRunnable(final ProgressForwarder progressForwarder,
		final String statusMessage) {
		forwarder = progressForwarder;
		message = statusMessage;
	}

	public final void run() {
		forwarder.screen.progressDisplay.setStatusMessage(message);
	}

}
