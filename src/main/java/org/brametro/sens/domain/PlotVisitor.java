package org.brametro.sens.domain;

import org.brametro.sens.domain.sensitivity.SensitivityPlot;
import org.brametro.sens.domain.spectra.SpectraPlot;

/**
 * Visitor of the concrete {@link Plot} types: one visit method per type.
 */
public interface PlotVisitor {

	void visit(SpectraPlot plot);

	void visit(SensitivityPlot plot);
}
