package org.brametro.sens.domain.sensitivity.tsunami1d;

import org.jfree.data.xy.XYDataset;
import org.brametro.sens.app.gui.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;

/**
 * Builds the plotted dataset for one 1D profile. There are no per-group uncertainties, so the
 * standard deviation is NaN and the comment is null.
 */
public class Tsunami1DSensitivityPlotProducer implements PlotProducer {
	
	private final Tsunami1DSensitivityPlotId<?> plotId;
	private final Tsunami1DFile tsunami1dFile;
	
	public Tsunami1DSensitivityPlotProducer(Tsunami1DSensitivityPlotId<?> plotId, Tsunami1DFile tsunami1dFile) {
		this.plotId = plotId;
		this.tsunami1dFile = tsunami1dFile;
	}

	@Override
	public XYDataset getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
		Tsunami1DFile.Profile profile = tsunami1dFile.getProfile(plotId.getProfileId());
		double energyIntegratedSensCoeff = profile.getEnergyIntegratedSensCoeff();
		// xs holds group boundaries and ys group values, so xs has one more entry than ys.
		double[] xs = tsunami1dFile.getEValues();
		double[] ys = profile.getSensitivities();
		GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);
		return new SensitivityXYDataset(plotId, gd.getXs(), gd.getYs(), energyIntegratedSensCoeff, Double.NaN, null);
	}

}
