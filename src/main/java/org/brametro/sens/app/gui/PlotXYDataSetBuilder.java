/*
 * Builds a chart dataset from a domain plot through the visitor interface. Each visit overload
 * wraps the given plot in the dataset type matching its kind and stores it. getResult returns the
 * last dataset stored, or null before any visit.
 */
package org.brametro.sens.app.gui;

import org.jfree.data.xy.XYDataset;
import org.brametro.sens.app.gui.sensitivity.SensitivityXYDataset;
import org.brametro.sens.app.gui.spectra.SpectraXYDataset;
import org.brametro.sens.domain.PlotVisitor;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;
import org.brametro.sens.domain.spectra.SpectraPlot;

/**
 * Use the visitor pattern to build an XYDataset from a container of series.
 */
public class PlotXYDataSetBuilder implements PlotVisitor {

	/**
	 * Overwritten by every visit call, so one builder instance yields only its most recent result.
	 */
	private XYDataset result;

	@Override
	public void visit(SpectraPlot plot) {
		result = new SpectraXYDataset(plot);
	}

	@Override
	public void visit(SensitivityPlot plot) {
		result = new SensitivityXYDataset(plot);
	}

	public XYDataset getResult() {
		return result;
	}

}
