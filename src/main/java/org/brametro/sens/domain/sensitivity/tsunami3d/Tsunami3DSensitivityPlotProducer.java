/*
 * Builds a SensitivityPlot for one profile of a parsed Tsunami3DFile. On each call it looks up the
 * profile by the plot id. It passes the file's energy bounds, with the profile's group values and
 * uncertainties, to GroupCalculations for the requested grouping.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;

public class Tsunami3DSensitivityPlotProducer implements PlotProducer {
	
	private final Tsunami3DSensitivityPlotId<?> plotId;
	private final Tsunami3DFile tsunami3dFile;
	
	public Tsunami3DSensitivityPlotProducer(Tsunami3DSensitivityPlotId<?> plotId, Tsunami3DFile tsunami3dFile) {
		this.plotId = plotId;
		this.tsunami3dFile = tsunami3dFile;
	}

	@Override
	public SensitivityPlot getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
		Tsunami3DFile.Profile profile = tsunami3dFile.getProfile(plotId.getProfileId());
		double energyIntegratedSensCoeff = profile.getEnergyIntegratedSensCoeff();
		double stdDevEnergyIntegratedSensCoeff = profile.getStdDevEnergyIntegratedSensCoeff();
		String unitComment = profile.getDetails().getUnitComment();
		double[] xs = tsunami3dFile.getEValues();
		double[] ys = profile.getSensitivities();
		double[] dys = profile.getDeltaSensitivities();
		// xs holds one more entry than ys and dys, because it stores group bounds rather than
		// per-group values.
		GroupCalculations.GroupDataUncertainties gd = GroupCalculations.computeGroupData(xs, ys, dys, energyGroups, representation, normalization);
		// The integrated coefficient and its deviation are copied from the file and do not change
		// with energyGroups or normalization.
		return new SensitivityPlot(plotId, gd.getXs(), gd.getYs(), gd.getYMins(), gd.getYMaxs(), energyIntegratedSensCoeff, stdDevEnergyIntegratedSensCoeff, unitComment);
	}

}
