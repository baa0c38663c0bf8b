/*
 * Runnable that prints a completion percentage to standard output when run. The screen argument is
 * not stored.
 */
package com.fenmeria.install4j.slideshow;

final class PercentProgressRunnable implements Runnable {

	private int percent;

	PercentProgressRunnable(
		final CustomizableSlideShowProgressScreen screen,
		final int percentCompleted) {
		percent = percentCompleted;
	}

	public final void run() {
		System.out.println(percent);
	}

}
