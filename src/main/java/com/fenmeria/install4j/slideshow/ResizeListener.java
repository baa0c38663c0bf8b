/*
 * Listener that SlideShowProgressScreen attaches to its panel. On every resize it marks each
 * component in the screen's components list invalid, then validates the panel so the layout is
 * recomputed for the new size.
 */
package com.fenmeria.install4j.slideshow;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;

final class ResizeListener extends ComponentAdapter {

	private SlideShowProgressScreen screen;

	ResizeListener(final SlideShowProgressScreen screen) {
		this.screen = screen;
	}

	public final void componentResized(final ComponentEvent componentEvent) {
		for (final Iterator iterator = this.screen.components.iterator(); iterator
				.hasNext();)
			((Component) iterator.next()).invalidate();

		this.screen.panel.validate();
	}

}
