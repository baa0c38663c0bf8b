/*
 * Runnable that, on the event dispatch thread, passes one detail message captured at construction
 * to the progress display of the forwarder's screen.
 */
package com.fenmeria.install4j.slideshow;

final class DetailMessageRunnable implements Runnable {

	private ProgressForwarder forwarder;
	private String message;

	DetailMessageRunnable(final ProgressForwarder progressForwarder,
		final String detailMessage) {
		forwarder = progressForwarder;
		message = detailMessage;
	}

	public final void run() {
		forwarder.screen.progressDisplay.setDetailMessage(message);
	}

}
