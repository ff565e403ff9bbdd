package org.brametro.sens.domain.sensitivity;

import org.brametro.sens.domain.Plot;
import org.brametro.sens.domain.PlotVisitor;

/**
 * A sensitivity histogram: xs are bin bounds and ys the bin values, optionally with the lower and
 * upper values of each bin (yMins, yMaxs), plus the energy-integrated coefficient and its standard
 * deviation (NaN if unknown).
 */
public class SensitivityPlot extends Plot {
	private final SensitivityPlotId<?> id;
	private final double[] xs;
	private final double[] ys;
	private final double[] yMins;
	private final double[] yMaxs;
	private final double energyIntegratedSensCoef;
	private final double stdDevEnergyIntegratedSensCoef;
	private final String unitComments;

	/**
	 * Plot without uncertainties: no yMins/yMaxs and an unknown (NaN) standard deviation.
	 */
	public SensitivityPlot(SensitivityPlotId<?> id, double[] xs, double[] ys, double energyIntegratedSensCoef, String unitComments) {
		this(id, xs, ys, null, null, energyIntegratedSensCoef, Double.NaN, unitComments);
	}

	/**
	 * @param id                             plot id
	 * @param xs                             bounds: size is ys.length+1
	 * @param ys                             bin values
	 * @param yMins                          lower value of each bin, or null
	 * @param yMaxs                          upper value of each bin, or null
	 * @param energyIntegratedSensCoef       energy-integrated sensitivity coefficient
	 * @param stdDevEnergyIntegratedSensCoef its standard deviation (NaN if unknown)
	 * @param unitComments                   comment about the unit, or null
	 */
	public SensitivityPlot(SensitivityPlotId<?> id, double[] xs, double[] ys, double[] yMins, double[] yMaxs,
			double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef, String unitComments) {
		if (id == null)
			throw new IllegalArgumentException("id is null");
		if (xs == null)
			throw new IllegalArgumentException("xs is null");
		if (ys == null)
			throw new IllegalArgumentException("ys is null");
		// One more bound than values; for example, 3 values need 4 bounds.
		if (xs.length != ys.length + 1)
			throw new IllegalArgumentException("xs.length != ys.length + 1, xs.length=" + xs.length + ", ys.length=" + ys.length);

		// The arrays are stored as given, not copied.
		this.id = id;
		this.xs = xs;
		this.ys = ys;
		this.yMins = yMins;
		this.yMaxs = yMaxs;
		this.energyIntegratedSensCoef = energyIntegratedSensCoef;
		this.stdDevEnergyIntegratedSensCoef = stdDevEnergyIntegratedSensCoef;
		this.unitComments = unitComments;
	}

	@Override
	public void accept(PlotVisitor visitor) {
		visitor.visit(this);
	}

	public SensitivityPlotId<?> getId() {
		return id;
	}

	public double[] getXs() {
		return xs;
	}

	public double[] getYs() {
		return ys;
	}

	/**
	 * @return the lower value of each bin, or null
	 */
	public double[] getYMins() {
		return yMins;
	}

	/**
	 * @return the upper value of each bin, or null
	 */
	public double[] getYMaxs() {
		return yMaxs;
	}

	public double getEnergyIntegratedSensCoef() {
		return energyIntegratedSensCoef;
	}

	/**
	 * @return the standard deviation of the energy-integrated coefficient, NaN if unknown
	 */
	public double getStdDevEnergyIntegratedSensCoef() {
		return stdDevEnergyIntegratedSensCoef;
	}

	/**
	 * @return the comment about the unit, or null
	 */
	public String getUnitComments() {
		return unitComments;
	}
}
