/*
 * Builds a sensitivity plot for one ABBN profile on request. getPlot reads the file's own group
 * bounds and the profile's coefficients and totals the coefficients. It then lets
 * GroupCalculations map them onto the requested energy groups, representation and normalization.
 */
package org.brametro.sens.domain.sensitivity.abbn;

import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;

/**
 * Compute ABBN sensitivity profile plots on the fly.
 */
public class AbbnSensitivityPlotProducer implements PlotProducer {

	/*-------------------------------------------------------------------------------------------------
	 * Constructor and member variables
	 *-------------------------------------------------------------------------------------------------
	 */
	public AbbnSensitivityPlotProducer(AbbnSensitivityPlotId<?> plotId, AbbnSensitivityFile sensitivityFile) {		
		this.plotId = plotId;
		this.sensitivityFile = sensitivityFile;
	}

	private final AbbnSensitivityPlotId<?> plotId;
	private final AbbnSensitivityFile sensitivityFile;

	/*-------------------------------------------------------------------------------------------------
	 * Public interface
	 *-------------------------------------------------------------------------------------------------
	 */
	@Override
	public SensitivityPlot getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {

		// Bounds come from the file's own group structure, while energyGroups is the target
		// structure passed to GroupCalculations.
		double[] xs = sensitivityFile.getEnergyGroups().getBounds();
		double[] ys = sensitivityFile.getSensitivities(plotId.getIsotopeCode(), plotId.getSensitivityData());

		//Energy-integrated sensitivity coefficient
		double energyIntegratedSensCoeff = 0.;
		// The total is a plain sum of the raw coefficients, taken before any regrouping; for {0.1,
		// -0.3, 0.05} it is -0.15.
		for(int i = 0 ; i < ys.length ; i++)
			energyIntegratedSensCoeff += ys[i];

		//Group-calculated coordinates
		GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);

		return new SensitivityPlot(plotId, gd.getXs(), gd.getYs(), energyIntegratedSensCoeff, null);
	}
}
