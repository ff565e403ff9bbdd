package org.brametro.sens.domain;

/**
 * Moves group-wise values from one set of energy group bounds onto another.
 * <p>
 * Bounds are in decreasing energy order, n+1 bounds for n groups. Each old group shares its total
 * with the new groups it overlaps, in proportion to the overlap in lethargy (ln of the energies).
 * Nothing comes from outside the old range: a new group beyond it gets 0.
 * <p>
 * Both ways of computing ({@link #applyGroups_slow} and {@link #applyGroups_fast}) add the same
 * contributions, computed by the same expression, in the same order (increasing old group index),
 * so their results are bit-identical.
 */
public class EnergyGroupsToolbox {

	/**
	 * Static methods only; no instances.
	 */
	private EnergyGroupsToolbox() {
	}

	/**
	 * @param oldBounds  old group bounds, decreasing, one more than oldValues
	 * @param oldValues  group totals on the old bounds
	 * @param newBounds  new group bounds, decreasing
	 * @return group totals on the new bounds, one less than newBounds
	 */
	public static double[] applyGroups(double[] oldBounds, double[] oldValues, double[] newBounds) {
		return applyGroups_fast(oldBounds, oldValues, newBounds);
	}

	/**
	 * Same as {@link #applyGroups}, for uncertainties: the parts an old group gives a new group are
	 * its uncertainty times the lethargy fraction, and the parts from different old groups are added
	 * in quadrature (the old groups are taken as uncorrelated).
	 * 
	 * @param oldBounds        old group bounds, decreasing, one more than oldUncertainties
	 * @param oldUncertainties absolute uncertainties of the group totals on the old bounds
	 * @param newBounds        new group bounds, decreasing
	 * @return absolute uncertainties on the new bounds, one less than newBounds
	 */
	public static double[] applyGroupsUncertainties(double[] oldBounds, double[] oldUncertainties, double[] newBounds) {
		int nbOld = oldBounds.length - 1;
		int nbNew = newBounds.length - 1;
		double[] res = new double[nbNew];
		int iOldFirst = 0;
		for (int iNew = 0; iNew < nbNew; iNew++) {
			double newHigh = newBounds[iNew];
			double newLow = newBounds[iNew + 1];
			// Old groups lying wholly above this new group lie above every following one too.
			while (iOldFirst < nbOld && oldBounds[iOldFirst + 1] >= newHigh) {
				iOldFirst++;
			}
			double sumSquares = 0.0;
			for (int iOld = iOldFirst; iOld < nbOld && oldBounds[iOld] > newLow; iOld++) {
				double part = oldUncertainties[iOld] * lethargyFraction(oldBounds[iOld], oldBounds[iOld + 1], newHigh, newLow);
				sumSquares += part * part;
			}
			res[iNew] = Math.sqrt(sumSquares);
		}
		return res;
	}

	/**
	 * Reference way: every (old group, new group) pair is tested for overlap.
	 * 
	 * @see #applyGroups
	 */
	public static double[] applyGroups_slow(double[] oldBounds, double[] oldValues, double[] newBounds) {
		int nbOld = oldBounds.length - 1;
		int nbNew = newBounds.length - 1;
		double[] res = new double[nbNew];
		for (int iNew = 0; iNew < nbNew; iNew++) {
			double newHigh = newBounds[iNew];
			double newLow = newBounds[iNew + 1];
			double sum = 0.0;
			for (int iOld = 0; iOld < nbOld; iOld++) {
				// Overlap when the old group's low bound is below the new high bound and its high
				// bound above the new low bound. Groups that only touch are left out.
				if (oldBounds[iOld + 1] < newHigh && oldBounds[iOld] > newLow) {
					sum += oldValues[iOld] * lethargyFraction(oldBounds[iOld], oldBounds[iOld + 1], newHigh, newLow);
				}
			}
			res[iNew] = sum;
		}
		return res;
	}

	/**
	 * Single walk along both sorted bound arrays: for each new group, only the old groups that
	 * overlap it are visited, in increasing index order as in {@link #applyGroups_slow}.
	 * 
	 * @see #applyGroups
	 */
	public static double[] applyGroups_fast(double[] oldBounds, double[] oldValues, double[] newBounds) {
		int nbOld = oldBounds.length - 1;
		int nbNew = newBounds.length - 1;
		double[] res = new double[nbNew];
		int iOldFirst = 0;
		for (int iNew = 0; iNew < nbNew; iNew++) {
			double newHigh = newBounds[iNew];
			double newLow = newBounds[iNew + 1];
			// Skip the old groups lying wholly above this new group (low bound >= newHigh). As the
			// new bounds decrease, they lie above every following new group too.
			while (iOldFirst < nbOld && oldBounds[iOldFirst + 1] >= newHigh) {
				iOldFirst++;
			}
			double sum = 0.0;
			// From iOldFirst on, every old low bound is below newHigh; stop at the first old group
			// whose high bound is not above newLow, as all following ones are lower still.
			for (int iOld = iOldFirst; iOld < nbOld && oldBounds[iOld] > newLow; iOld++) {
				sum += oldValues[iOld] * lethargyFraction(oldBounds[iOld], oldBounds[iOld + 1], newHigh, newLow);
			}
			res[iNew] = sum;
		}
		return res;
	}

	/**
	 * Part of the old group [oldLow, oldHigh] lying inside the new group [newLow, newHigh], in
	 * lethargy. An old group wholly inside the new one gives exactly 1.0. StrictMath keeps the
	 * result the same whichever way (interpreted or compiled) the caller runs.
	 */
	private static double lethargyFraction(double oldHigh, double oldLow, double newHigh, double newLow) {
		double high = Math.min(oldHigh, newHigh);
		double low = Math.max(oldLow, newLow);
		return StrictMath.log(high / low) / StrictMath.log(oldHigh / oldLow);
	}
}
