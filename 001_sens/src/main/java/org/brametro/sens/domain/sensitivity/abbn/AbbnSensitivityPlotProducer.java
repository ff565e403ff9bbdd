package org.brametro.sens.domain.sensitivity.abbn;

import org.jfree.data.xy.XYDataset;
import org.brametro.sens.app.gui.sensitivity.SensitivityXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;

public class AbbnSensitivityPlotProducer implements PlotProducer {
	private final AbbnSensitivityPlotId<?> plotId;
	private final AbbnSensitivityFile sensitivityFile;

	public AbbnSensitivityPlotProducer(AbbnSensitivityPlotId<?> plotId, AbbnSensitivityFile sensitivityFile) {
		this.plotId = plotId;
		this.sensitivityFile = sensitivityFile;
	}

	/**
	 * The data stays on the file's own energy bounds; the energyGroups argument is only the target
	 * structure used by computeGroupData.
	 */
	@Override
	public XYDataset getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization) {
		double[] xs = sensitivityFile.getEnergyGroups().getBounds();
		final double[] ys;

		ys = sensitivityFile.getSensitivities(plotId.getIsotopeCode(), plotId.getSensitivityData());

		// The energy-integrated coefficient is the plain sum of the file's group values, taken
		// before any regrouping.
		double energyIntegratedSensCoeff = 0.0;
		for (int i = 0; i < ys.length; i++) {
			energyIntegratedSensCoeff += ys[i];
		}

		GroupCalculations.GroupData gd = GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);
		return new SensitivityXYDataset(plotId, gd.getXs(), gd.getYs(), energyIntegratedSensCoeff, Double.NaN, null);
	}
}
