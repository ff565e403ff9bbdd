package org.brametro.sens.domain;

/**
 * How two plotted curves are combined for comparison.
 */
public enum PlotsCombinationOperation {
	RATIO("Ratio"), //
	DIFFERENCE("Difference");

	private final String label;

	private PlotsCombinationOperation(String label) {
		this.label = label;
	}

	/**
	 * @return the label of the combined series
	 */
	public String getLabel() {
		return label;
	}
}
