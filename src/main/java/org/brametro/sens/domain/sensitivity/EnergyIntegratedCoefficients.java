package org.brametro.sens.domain.sensitivity;

import java.io.Serializable;

/**
 * Energy-integrated values of one sensitivity profile: the sum of the group sensitivities, its
 * standard deviation and the sum of their absolute values.
 */
public class EnergyIntegratedCoefficients implements Serializable {

	public static final long serialVersionUID = 6000288198160566614L;

	/**
	 * @param sens   sensitivities, one per group
	 * @param deltas standard deviations of the sensitivities, one per group, or null
	 */
	public EnergyIntegratedCoefficients(double[] sens, double[] deltas) {
		double sum = 0.;
		for (int i = 0; i < sens.length; i++)
			sum += sens[i];
		this.sensitivityCoeff = sum;

		// The group deltas are taken as independent and combined in quadrature, so deltas 0.03
		// and 0.04 give 0.05. Without deltas the standard deviation is unknown.
		if (deltas == null) {
			this.sensitivityCoeffStdDev = Double.NaN;
		} else {
			double sum2 = 0.;
			for (int i = 0; i < deltas.length; i++)
				sum2 += deltas[i] * deltas[i];
			this.sensitivityCoeffStdDev = Math.sqrt(sum2);
		}

		this.absValueSensitivityCoeff = computeAbsValueSensitivityCoeff(sens);
	}

	/**
	 * @return the sum of the absolute values, for example 0.35 for {0.1, -0.25}
	 */
	public static double computeAbsValueSensitivityCoeff(double[] sens) {
		double sum = 0.;
		for (int i = 0; i < sens.length; i++)
			sum += Math.abs(sens[i]);
		return sum;
	}

	/**
	 * @return the sum of the sensitivities
	 */
	public double getSensitivityCoeff() {
		return sensitivityCoeff;
	}

	/**
	 * @return the standard deviation of the sum, NaN if no deltas were given
	 */
	public double getSensitivityCoeffStdDev() {
		return sensitivityCoeffStdDev;
	}

	/**
	 * @return the sum of the absolute values of the sensitivities
	 */
	public double getAbsValueSensitivityCoeff() {
		return absValueSensitivityCoeff;
	}

	final private double sensitivityCoeff;
	final private double sensitivityCoeffStdDev;
	final private double absValueSensitivityCoeff;
}
