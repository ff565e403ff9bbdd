package org.brametro.sens.domain;

/**
 * Data of one plot, as computed by a {@link PlotProducer}. The presentation layer turns it into
 * its own form through a {@link PlotVisitor}.
 */
public abstract class Plot {

	/**
	 * Calls the visit method of the given visitor that matches the concrete type of this plot.
	 */
	public abstract void accept(PlotVisitor visitor);
}
