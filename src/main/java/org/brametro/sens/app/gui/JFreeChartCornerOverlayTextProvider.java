package org.brametro.sens.app.gui;

/**
 * The default overlay text renderer will call each provider to implement his text
 * overlaying on corners of plot frames.
 */
public interface JFreeChartCornerOverlayTextProvider {

	/**
	 * Returns a string to overlay over the plot frame in one of its corner.<br/>
	 * The provider is responsible of the text style and the position.(i.e top left corner
	 * top right corner, ...)
	 * 
	 * @return the text if any , null otherwise.
	 */
	public String getOverlayText();

}
