/*
 * Declares a single method that supplies text for an overlay.
 */
package org.brametro.sens.app;

public interface JFreeChartCornerOverlayTextProvider {
	public String getOverlayText();
}
