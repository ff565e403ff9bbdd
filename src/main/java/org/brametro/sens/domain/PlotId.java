package org.brametro.sens.domain;

/**
 * Identifier of one plot: its path plus what the concrete id adds (profile, column, ...).
 * Subclasses define equals, hashCode and toString from plotPath and their own fields.
 */
public abstract class PlotId<PLOTPATH extends PlotPath> {

	protected final PLOTPATH plotPath;

	/**
	 * Null is rejected because subclasses dereference plotPath in equals, hashCode and compareTo.
	 */
	protected PlotId(PLOTPATH plotPath) {
		if (plotPath == null)
			throw new NullPointerException("plotPath is null");
		this.plotPath = plotPath;
	}

	public PLOTPATH getPlotPath() {
		return plotPath;
	}

	/**
	 * @return the text of this id, one part per line (used for table column headers)
	 */
	public abstract String toMultiLineString();
}
