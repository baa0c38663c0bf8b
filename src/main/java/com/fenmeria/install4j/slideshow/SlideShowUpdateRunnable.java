/*
 * Runnable queued by ProgressForwarder that, on the event dispatch thread, updates the progress
 * display and shows the image that matches the new percentage.
 */
package com.fenmeria.install4j.slideshow;

import com.fenmeria.install4j.environment.InstallHelper;
import com.install4j.api.beans.ExternalFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

final class SlideShowUpdateRunnable implements Runnable {

	private ProgressForwarder forwarder;
	private int percent;

	SlideShowUpdateRunnable(final ProgressForwarder progressForwarder,
		final int percentCompleted) {
		forwarder = progressForwarder;
		percent = percentCompleted;
	}

	public final void run() {
		// Values above 100 are clamped to 100 before they reach the display.
		forwarder.screen.progressDisplay
			.setPercentCompleted(percent <= 100 ? percent : 100);
		// A copy of the image list is used, so images added meanwhile do not affect this run. With
		// no images, only the progress display is updated.
		final List imageList = new ArrayList(forwarder.screen.imageFiles);
		if (imageList.size() <= 0)

			return;
		// pick the slide that matches the current progress
		final int i = (int) (forwarder.screen.progressDisplay
			.getPercentCompleted()
			/ 100.001D
			* imageList.size());
		// The index is the display's stored percentage divided by 100.001, times the image count.
		// With 3 images, 33 gives 0.98 → 0, 34 gives 1.02 → 1 and 100 gives 2.99997 → 2, so 100
		// never reaches the list size. The icon is replaced only when the index changes.
		if (i != forwarder.lastImageIndex && i < imageList.size()) {
			forwarder.lastImageIndex = i;
			final ExternalFile imageFile = (ExternalFile) imageList.get(i);
			if (Boolean.getBoolean("install4j.debug"))
				InstallHelper.logInfo(this, "Show slide show image "
					+ imageFile.getAbsolutePath());
			// The configured file is resolved through the context to its runtime location before
			// the icon is loaded.
			final String imagePath = forwarder.screen.getContext()
				.getExternalFile(imageFile, false).getAbsolutePath();

			forwarder.screen.imageLabel.setIcon(new ImageIcon(imagePath));
			System.currentTimeMillis();
		}

	}

}
