package org.brametro.sens.domain;

import org.brametro.sens.domain.PlotProducer.Normalization;
import org.brametro.sens.domain.PlotProducer.Representation;

/**
 * Turns the group totals read from a file into the values to plot: regrouping onto the chosen
 * energy groups (null keeps the file's own bounds), normalization, then representation.
 */
public class GroupCalculations {

	/**
	 * Static methods only; no instances.
	 */
	private GroupCalculations() {
	}

	/**
	 * Group bounds and the value of each group.
	 */
	public static class GroupData {
		private final double[] xs;
		private final double[] ys;

		GroupData(double[] xs, double[] ys) {
			this.xs = xs;
			this.ys = ys;
		}

		/**
		 * @return the group bounds, decreasing : size is getYs().length+1
		 */
		public double[] getXs() {
			return xs;
		}

		/**
		 * @return one value per group
		 */
		public double[] getYs() {
			return ys;
		}
	}

	/**
	 * Group data with, for each group, the value minus and plus its absolute uncertainty.
	 */
	public static class GroupDataUncertainties extends GroupData {
		private final double[] yMins;
		private final double[] yMaxs;

		GroupDataUncertainties(double[] xs, double[] ys, double[] yMins, double[] yMaxs) {
			super(xs, ys);
			this.yMins = yMins;
			this.yMaxs = yMaxs;
		}

		public double[] getYMins() {
			return yMins;
		}

		public double[] getYMaxs() {
			return yMaxs;
		}
	}

	/**
	 * @param xs             the file's group bounds, decreasing, one more than ys
	 * @param ys             the file's group totals
	 * @param energyGroups   groups to regroup onto, or null to keep xs
	 * @param representation how each group total is shown
	 * @param normalization  NORMALIZED_TO_ONE scales the group totals to sum to one
	 * @return the bounds used and the value of each group
	 */
	public static GroupData computeGroupData(double[] xs, double[] ys, EnergyGroups energyGroups,
			Representation representation, Normalization normalization) {
		double[] bounds;
		double[] values;
		if (energyGroups == null) {
			bounds = xs.clone();
			values = ys.clone();
		} else {
			bounds = energyGroups.getBounds().clone();
			values = EnergyGroupsToolbox.applyGroups(xs, ys, bounds);
		}
		scale(bounds, values, null, representation, normalization);
		return new GroupData(bounds, values);
	}

	/**
	 * Same as {@link #computeGroupData(double[], double[], EnergyGroups, Representation, Normalization)},
	 * with uncertainties that are regrouped in quadrature and scaled like their values.
	 * 
	 * @param dys absolute uncertainties of the group totals
	 * @return the bounds used, the value of each group, and the value minus and plus its
	 *         absolute uncertainty
	 */
	public static GroupDataUncertainties computeGroupData(double[] xs, double[] ys, double[] dys,
			EnergyGroups energyGroups, Representation representation, Normalization normalization) {
		double[] bounds;
		double[] values;
		double[] uncertainties;
		if (energyGroups == null) {
			bounds = xs.clone();
			values = ys.clone();
			uncertainties = dys.clone();
		} else {
			bounds = energyGroups.getBounds().clone();
			values = EnergyGroupsToolbox.applyGroups(xs, ys, bounds);
			uncertainties = EnergyGroupsToolbox.applyGroupsUncertainties(xs, dys, bounds);
		}
		scale(bounds, values, uncertainties, representation, normalization);
		double[] yMins = new double[values.length];
		double[] yMaxs = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			// The sign of an uncertainty carries no meaning (a relative one times a negative value,
			// or a negative normalization sum); only its magnitude is used.
			double dy = Math.abs(uncertainties[i]);
			yMins[i] = values[i] - dy;
			yMaxs[i] = values[i] + dy;
		}
		return new GroupDataUncertainties(bounds, values, yMins, yMaxs);
	}

	/**
	 * Normalization of the group totals, then the representation, applied in place to the values
	 * and, when not null, to their uncertainties.
	 */
	private static void scale(double[] bounds, double[] values, double[] uncertainties,
			Representation representation, Normalization normalization) {
		if (normalization == Normalization.NORMALIZED_TO_ONE) {
			double sum = 0.0;
			for (double value : values) {
				sum += value;
			}
			divide(values, uncertainties, sum);
		}
		for (int i = 0; i < values.length; i++) {
			double eUp = bounds[i];
			double eLow = bounds[i + 1];
			double divisor;
			switch (representation) {
			case PER_UNIT_LETHARGY:
				divisor = Math.log(eUp / eLow);
				break;
			case PER_UNIT_ENERGY:
				divisor = eUp - eLow;
				break;
			case TOTAL_WITHIN_BIN:
			default:
				continue;
			}
			values[i] /= divisor;
			if (uncertainties != null) {
				uncertainties[i] /= divisor;
			}
		}
	}

	private static void divide(double[] values, double[] uncertainties, double divisor) {
		for (int i = 0; i < values.length; i++) {
			values[i] /= divisor;
			if (uncertainties != null) {
				uncertainties[i] /= divisor;
			}
		}
	}
}
