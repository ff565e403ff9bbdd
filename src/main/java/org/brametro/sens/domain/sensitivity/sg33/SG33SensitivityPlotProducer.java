/*
 * Turns one column of an SG33 table into a displayable sensitivity plot for the requested energy
 * groups, representation and normalization. The plot id gives the table key and column. The
 * table's boundaries, values and derived uncertainties go to GroupCalculations.computeGroupData,
 * whose output forms the SensitivityPlot.
 */
package org.brametro.sens.domain.sensitivity.sg33;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;

/**
 * Computes a {@link SensitivityPlot} directly from a {@link SG33SensitivityFile}.
 */
public class SG33SensitivityPlotProducer implements PlotProducer {
    private final SG33SensitivityPlotId<?> plotId;
    private final SG33SensitivityFile sg33File;

    public SG33SensitivityPlotProducer(SG33SensitivityPlotId<?> plotId, SG33SensitivityFile sg33File) {
        this.plotId = plotId;
        this.sg33File = sg33File;
    }

    @Override
    public SensitivityPlot getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
        // An unknown parameter/isotope pair or column makes the file lookups throw
        // IllegalArgumentException.
        SG33SensitivityFile.Table table = sg33File.getTable(plotId.getParameter(), plotId.getIsotope());
        // group boundaries, one more than the number of groups
        double[] xs = table.getGroups();

        // histogram/staircase function, one per group
        double[] ys = table.getSensitivities(plotId.getColumn());
        double[] dysRelative = table.getRelativeUncertainties(plotId.getColumn());
        // The absolute uncertainty of each group is its value times its relative uncertainty, for
        // example 0.02 × 0.1 = 0.002. Tables parsed in the sensitivity layout hold NaN there, so
        // every dy is NaN.
        double[] dys = new double[dysRelative.length];
        for (int i = 0; i < ys.length; ++i) {
            dys[i] = ys[i] * dysRelative[i];
        }

        double energyIntegratedSensCoeff = 0;
        // The integrated coefficient is the plain sum of the group values, for example 0.1 - 0.02
        // + 0.3 = 0.38, whatever energy groups were requested.
        for (int i = 0; i < ys.length; ++i)
            energyIntegratedSensCoeff += ys[i];

        // numerically calculate the data to display
        GroupCalculations.GroupDataUncertainties gd = GroupCalculations.computeGroupData(xs, ys, dys, energyGroups, representation, normalization);

        return new SensitivityPlot(plotId, gd.getXs(), gd.getYs(), gd.getYMins(), gd.getYMaxs(), energyIntegratedSensCoeff, Double.NaN, null);
    }
}
