/*
 * Tests the slide-show progress screens. AddSlideShowImageAction adds image paths to the screen
 * registered with the stub context. The screen is then taken through createComponent, willActivate
 * and activated as the host would do it, and its wrapping progress interface is set on the
 * context. Percent values sent through that wrapper choose the shown slide, which slide() reads
 * back from the icon description after the Swing queue has run. The customizable screen is checked
 * for an image label that lies below its form.
 */
package com.fenmeria.install4j.slideshow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.fenmeria.install4j.Host;
import com.fenmeria.stubs.StubContext;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.ProgressInterface;

/**
 * Job 8: images added by the action, the slide for the progress percent, the customizable screen.
 */
class SlideShowTest {

	@TempDir
	File dir;

	/** Adds the images through the action, shows the screen as the host does, returns its progress. */
	private ProgressInterface show(final InstallerContext context, final SlideShowProgressScreen screen,
			final int images) throws Exception {
		// The screen is registered before the actions run, because install fails while no screen
		// is registered, as the last-but-one test shows.
		screen.setInstallerContext(context);
		StubContext.of(context).addScreen(screen);
		for (int i = 0; i < images; i++) {
			final AddSlideShowImageAction action = new AddSlideShowImageAction();
			// The slide files are never created; only their paths matter, and slide() reads the
			// index back from them.
			action.setImageFile(new ExternalFile(new File(dir, "slide" + i + ".png").getPath()));
			action.init(context);
			assertTrue(action.install(context));
		}
		screen.createComponent();
		screen.willActivate();
		screen.activated();
		// The wrapper around the stub's raw progress interface is set on the context, so
		// context.getProgressInterface() returns it, as the first test relies on.
		final ProgressInterface progress = screen.getProgressInterface(StubContext.of(context).getRawProgressInterface());
		StubContext.of(context).setProgressInterface(progress);
		return progress;
	}

	/** The index of the shown slide after the percent went through the screen's progress. */
	private int slide(final SlideShowProgressScreen screen, final ProgressInterface progress, final int percent)
			throws Exception {
		progress.setPercentCompleted(percent);
		// An empty task run through invokeAndWait waits until every event queued before it has
		// run, so the icon has been updated before it is read.
		SwingUtilities.invokeAndWait(() -> { });
		final String shown = ((ImageIcon) screen.imageLabel.getIcon()).getDescription();
		// The digits sit between "slide" and the four-character ".png", so for example
		// ".../slide2.png" gives 2.
		return Integer.parseInt(shown.substring(shown.lastIndexOf("slide") + 5, shown.length() - 4));
	}

	@Test
	void progressScreenShowsTheAddedImagesAndGoesOn() throws Exception {
		final InstallerContext context = Host.installer(dir);
		final SlideShowProgressScreen screen = new SlideShowProgressScreen();
		screen.setCancelEnabled(false);
		show(context, screen, 3);
		// Activating the screen made exactly one forward request, so the screen goes on by itself.
		assertEquals(1, StubContext.of(context).takeForward());
		assertFalse(StubContext.of(context).isCancelEnabled());
		assertEquals("Please wait while Demo 4.1 is being installed.", screen.getSubTitle());
		assertEquals(3, screen.imageFiles.size());
		// With 3 images, 50 percent shows slide 1.
		assertEquals(1, slide(screen, context.getProgressInterface(), 50));
	}

	@Test
	void slideIsChosenFromThePercentAndOver100Stays100() throws Exception {
		final SlideShowProgressScreen screen = new SlideShowProgressScreen();
		final ProgressInterface progress = show(Host.installer(dir), screen, 4);
		// With 4 images each slide covers 25 percent, and the upper bound belongs to it: 25 gives
		// 0, 26 gives 1, and 51 gives 2. A value of 150 is capped at 100, so it shows the last
		// slide, 3.
		final int[] percents = { 1, 25, 26, 50, 51, 150 };
		final int[] slides = { 0, 0, 1, 1, 2, 3 };
		for (int i = 0; i < percents.length; i++) {
			assertEquals(slides[i], slide(screen, progress, percents[i]), percents[i] + "%");
		}
		assertEquals(100, screen.progressDisplay.getPercentCompleted());
	}

	@Test
	void withoutImagesOrWithoutScreenNothingIsShown() throws Exception {
		final InstallerContext context = Host.installer(dir);
		final AddSlideShowImageAction action = new AddSlideShowImageAction();
		action.setImageFile(new ExternalFile("slide.png"));
		// No screen is registered in this context, so the action fails.
		assertFalse(action.install(context));

		final SlideShowProgressScreen screen = new SlideShowProgressScreen();
		// Without images no icon is set, but the percent still reaches the progress display.
		show(context, screen, 0).setPercentCompleted(40);
		SwingUtilities.invokeAndWait(() -> { });
		assertNull(screen.imageLabel.getIcon());
		assertEquals(40, screen.progressDisplay.getPercentCompleted());
	}

	@Test
	void customizableScreenShowsItsImageAreaBelowTheForm() throws Exception {
		final CustomizableSlideShowProgressScreen screen = new CustomizableSlideShowProgressScreen();
		screen.setInstallerContext(Host.installer(dir));
		// The path is relative to the working directory, and this file must exist there, because
		// the icon width is checked below.
		screen.setImageFiles(new ExternalFile("example/images/slide3.png"));
		final JPanel form = new JPanel();
		screen.setFormPanel(form, null);
		final JComponent component = screen.createComponent();
		screen.willActivate();
		screen.activated();
		assertTrue(screen.isFillVertical());
		// The image area is the only JLabel found that has a white background.
		final JLabel label = Host.findAll(component, JLabel.class).stream()
				.filter(l -> Color.WHITE.equals(l.getBackground())).findFirst().get();
		assertTrue(label.isOpaque());
		assertEquals(new File("example/images/slide3.png").getAbsolutePath(), ((ImageIcon) label.getIcon()).getDescription());
		assertTrue(label.getIcon().getIconWidth() > 0);
		// Giving the component a size and laying it out gives the form and the label real bounds
		// to compare; without this both would sit at 0.
		component.setSize(600, 400);
		component.doLayout();
		assertTrue(label.getY() >= form.getY() + form.getHeight(), label.getY() + " over the form");
	}
}
