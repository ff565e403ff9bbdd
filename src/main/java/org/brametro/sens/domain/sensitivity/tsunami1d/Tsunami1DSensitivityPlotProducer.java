/*
 * Builds a sensitivity plot for one profile of a parsed file. It looks up the profile by the plot
 * id's profile id and passes the file's energy bounds and the profile's per-group sensitivities to
 * GroupCalculations for regrouping and normalization. It then attaches the energy-integrated
 * coefficient. Each getPlot call recomputes the result.
 */
package org.brametro.sens.domain.sensitivity.tsunami1d;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;

public class Tsunami1DSensitivityPlotProducer implements PlotProducer {
	private final Tsunami1DSensitivityPlotId<?> plotId;
	private final Tsunami1DFile tsunami1dFile;

	public Tsunami1DSensitivityPlotProducer(Tsunami1DSensitivityPlotId<?> plotId, Tsunami1DFile tsunami1dFile) {
		this.plotId = plotId;
		this.tsunami1dFile = tsunami1dFile;
	}

	@Override
	public SensitivityPlot getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
		Tsunami1DFile.Profile profile = tsunami1dFile.getProfile(plotId.getProfileId());
		double energyIntegratedSensCoeff = profile.getEnergyIntegratedSensCoeff();
		// xs holds one more entry than ys, bounds against groups; for example, 45 bounds for 44
		// sensitivities.
		double[] xs = tsunami1dFile.getEValues();
		double[] ys = profile.getSensitivities();
		GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);
		return new SensitivityPlot(plotId, gd.getXs(), gd.getYs(), energyIntegratedSensCoeff, null);
	}
}
