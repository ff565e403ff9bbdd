/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.tools;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Static helpers on windows.
 */
public final class WindowToolbox {

	private WindowToolbox() {
	}

	/**
	 * Sizes the window to the given fraction of the usable screen area (the screen without task
	 * bars) and centres it on that area.
	 *
	 * @param window the window
	 * @param fraction fraction of the screen width and height, e.g. 0.9 for 90%
	 */
	public static void fillScreen(Window window, double fraction) {
		final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		final int width = (int) Math.round(screen.width * fraction);
		final int height = (int) Math.round(screen.height * fraction);
		window.setBounds(screen.x + (screen.width - width) / 2, screen.y + (screen.height - height) / 2, width,
				height);
	}
}
