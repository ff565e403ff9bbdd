/*
 * Builds a SpectraPlot for one column of a SpectraFile. It takes the file's bounds and that
 * column's values, passes them with the requested energy groups, representation and normalization
 * to GroupCalculations, and wraps the result with the stored id.
 */
package org.brametro.sens.domain.spectra;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;

public class SpectraPlotProducer implements PlotProducer {
    private final SpectraPlotId<?> plotId;
    private final SpectraFile spectraFile;

    public SpectraPlotProducer(SpectraPlotId<?> plotId, SpectraFile spectraFile) {
        this.plotId = plotId;
        this.spectraFile = spectraFile;
    }

    @Override
    public SpectraPlot getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
        double[] xs = spectraFile.getBounds();
        // An id naming a column the file lacks throws IllegalArgumentException before any
        // calculation.
        double[] ys = spectraFile.getSpectraDataColumn(plotId.getColumnId());
        GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);
        // The SpectraPlot constructor rejects results where xs is not one longer than ys.
        return new SpectraPlot(plotId, gd.getXs(), gd.getYs());
    }

}
