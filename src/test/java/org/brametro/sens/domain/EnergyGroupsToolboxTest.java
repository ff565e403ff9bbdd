package org.brametro.sens.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.brametro.sens.Samples;
import org.junit.Test;

/**
 * Regrouping rules of EnergyGroupsToolbox, and EnergyGroupsToolboxBench.
 */
public class EnergyGroupsToolboxTest {

	private static final double EPS = 1e-12;
	/** Two old groups: [100, 10] holding 2 and [10, 1] holding 3 (one decade each). */
	private static final double[] OLD = { 100, 10, 1 };
	private static final double[] VALUES = { 2, 3 };

	@Test
	public void benchFindsSlowAndFastIdenticalAndPrintsTimings() {
		String out = Samples.console(() -> EnergyGroupsToolboxBench.main(new String[0]));
		assertTrue(out, out.contains("Loop 2") && out.matches("(?s).*Slow : +[0-9.]+ ms\\R+Fast : +[0-9.]+ ms\\R+Speed-up : [0-9.]+ x\\R*"));
	}

	@Test
	public void nothingComesFromOutsideTheOldRange() {
		// New groups above, straddling the top, inside, straddling the bottom and below.
		double[] newBounds = { 1e4, 1e3, Math.pow(10, 1.5), 3, Math.pow(10, -0.5), 1e-2, 1e-3 };
		double[] res = EnergyGroupsToolbox.applyGroups(OLD, VALUES, newBounds);
		double lower = 3 * Math.log10(3);
		assertArrayEquals(new double[] { 0, 1, 1 + 3 - lower, lower, 0, 0 }, res, EPS);
		assertArrayEquals(res, EnergyGroupsToolbox.applyGroups_slow(OLD, VALUES, newBounds), 0.0);
	}

	@Test
	public void uncertaintiesAreSplitLikeValuesAndAddedInQuadrature() {
		double[] dys = { 0.3, 0.4 };
		assertArrayEquals(new double[] { 0.5 },
				EnergyGroupsToolbox.applyGroupsUncertainties(OLD, dys, new double[] { 1e3, 1e-1 }), EPS);
		// Half the upper group alone, then its other half with the whole lower group.
		assertArrayEquals(new double[] { 0.15, Math.hypot(0.15, 0.4) },
				EnergyGroupsToolbox.applyGroupsUncertainties(OLD, dys, new double[] { 100, Math.pow(10, 1.5), 1 }), EPS);
	}
}
