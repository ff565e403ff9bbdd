/*
 * Reduces a sensitivity profile to two numbers, its largest absolute coefficient and a summed
 * value taken from EnergyIntegratedCoefficients, and keeps them in an immutable serializable
 * holder.
 */
package org.brametro.sens.domain.sensitivity;

import java.io.Serializable;

/**
 * Summarized sensitivy coefficients
 */
public class SummarizedCoefficients implements Serializable {

	public static final long serialVersionUID = 6000288198160566614L;

	public SummarizedCoefficients(double maxAbsSens, double sumAbsSens) {
		this.maxAbsSens = maxAbsSens;
		this.sumAbsSens = sumAbsSens;
	}

	public static SummarizedCoefficients compute(double[] sens) {
		// An empty array gives zero for both values instead of reading sens[0].
		if (sens.length <= 0)
			return new SummarizedCoefficients(0., 0.);

		// Example: {0.2, -0.5, 0.1} gives a maximum of 0.5.
		double maxAbsSens = Math.abs(sens[0]);
		for (int i = 1; i < sens.length; i++)
			maxAbsSens = Math.max(maxAbsSens, Math.abs(sens[i]));

		double sumAbsSens = EnergyIntegratedCoefficients.computeAbsValueSensitivityCoeff(sens);

		return new SummarizedCoefficients(maxAbsSens, sumAbsSens);
	}

	public double getMaxAbsSens() {
		return maxAbsSens;
	}

	public double getSumAbsSens() {
		return sumAbsSens;
	}

	final private double maxAbsSens;
	final private double sumAbsSens;
}
