package org.brametro.sens.domain;

/**
 * Where a plot lives: its origin (a case or a user file) plus what the concrete path adds, for
 * example the file format. Paths are ordered, so ids holding them can be sorted.
 */
public abstract class PlotPath implements Comparable<PlotPath> {

	/**
	 * @return the case or user file the plot comes from
	 */
	public abstract PlotOrigin<?> getPlotOrigin();

	/**
	 * @return the text of this path, split over several lines (for table column headers)
	 */
	public abstract String toMultiLineString();
}
