/*
 * Captures the console output of EnergyGroupsStandards.main and sorts its lines into headers and
 * bounds, where bounds are the lines indented by two spaces. It then checks those bounds against
 * the structures that EnergyGroups.standards() yields, in the same order.
 */
package org.brametro.sens.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brametro.sens.Samples;
import org.junit.Test;

/**
 * EnergyGroupsStandards prints each standard structure with its bounds, the ones EnergyGroups serves.
 */
public class EnergyGroupsStandardsTest {

	@Test
	public void mainPrintsEachStandardStructureWithItsBounds() {
		String out = Samples.console(() -> EnergyGroupsStandards.main(new String[0]));
		List<String> headers = new ArrayList<>();
		List<Double> bounds = new ArrayList<>();
		for (String line : out.split("\\R")) {
			if (line.startsWith("  ")) {
				bounds.add(Double.valueOf(line));
			} else if (!line.isEmpty()) {
				headers.add(line);
			}
		}
		assertEquals(List.of("ABBN 30 groups (constructed) -> 30 groups", "ABBN-93 299 groups (constructed) -> 299 groups"), headers);
		// 30 groups need 31 bounds and 299 groups need 300, so 331 bound lines are printed in all.
		assertEquals(31 + 300, bounds.size());

		List<EnergyGroups> standards = new ArrayList<>();
		EnergyGroups.standards().forEach(standards::add);
		assertEquals(List.of(EnergyGroups.get(EnergyGroups.Standards.ABBN_30G), EnergyGroups.get(EnergyGroups.Standards.ABBN93_299G)), standards);
		double[] g30 = standards.get(0).getBounds();
		// The first 31 printed bounds must equal the 30-group bounds exactly, in order, with zero
		// tolerance.
		assertArrayEquals(g30, bounds.subList(0, 31).stream().mapToDouble(Double::doubleValue).toArray(), 0.0);
		assertArrayEquals(new double[] { 2e7, 1.4e7, 1.05e7, 6.5e6 }, Arrays.copyOf(g30, 4), 0.0);
		// Index 330 is the last of the 331 bounds, the lowest bound of the 299-group structure.
		assertEquals(1e-5, bounds.get(330), 0.0);
		// The 299 groups split the 30 groups: every 30-group bound is a 299-group bound.
		for (double b : g30) {
			// Indices 31 to 330 are the 299-group bounds.
			assertTrue(bounds.subList(31, 331).contains(b));
		}
	}
}
