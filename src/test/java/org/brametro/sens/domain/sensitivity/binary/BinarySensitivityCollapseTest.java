/*
 * Builds a binary sensitivity from the 3D sample and collapses it with collapseToGroups, onto a
 * hand-made two-group structure and onto ABBN 30 groups. It also collapses it with
 * canonicalIsotopesReactions, on the sample and on a hand-built mix of profiles. In both kinds of
 * collapse, merged sensitivities are summed and their deltas combined in quadrature.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Flavor;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Profile;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.ProfileId;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A binary sensitivity made from the TSUNAMI 3D sample, collapsed into energy groups and into
 * canonical isotopes and reactions.
 */
public class BinarySensitivityCollapseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void collapseToGroupsAndCanonicalIsotopesReactions() throws Exception {
		File f = tmp.newFile("case3d_SENB.dat");
		BinarySensitivityIO.write(BinarySensitivityConverter.convert(Samples.file("case3d_SENS")), f);
		// The converted data is written and read back, so the collapses act on what was stored.
		BinarySensitivity bin = BinarySensitivityIO.read(f, true);
		ProfileId fission = new ProfileId("u-235", "fission");

		// Two groups: [20 MeV, 1 keV] takes the two upper sample groups whole, [1 keV, 1e-5 eV]
		// the two lower ones.
		BinarySensitivity two = BinarySensitivityCollapse.collapseToGroups(bin, new EnergyGroups("two", new double[] { 2e7, 1e3, 1e-5 }));
		assertEquals(Flavor.TSUNAMI3D, two.getFlavor());
		// Tolerance 1e-15 covers rounding in sums such as 0.01 + 0.05.
		assertArrayEquals(new double[] { 0.01 + 0.05, 0.1 + 0.2 }, two.getProfile(fission).getSens(), 1e-15);
		// Deltas of merged groups combine in quadrature, e.g. sqrt(0.001² + 0.002²).
		assertArrayEquals(new double[] { Math.hypot(0.001, 0.002), Math.hypot(0.003, 0.004) }, two.getProfile(fission).getDeltas(), 1e-15);

		BinarySensitivity g30 = BinarySensitivityCollapse.collapseToGroups(bin, EnergyGroups.get(EnergyGroups.Standards.ABBN_30G));
		assertEquals(30, g30.getProfile(new ProfileId("u-238", "n,gamma")).getSens().length);
		// Regrouping onto 30 groups keeps the profile total, -0.038.
		assertEquals(-0.038, sum(g30.getProfile(new ProfileId("u-238", "n,gamma")).getSens()), 1e-15);

		// With both flags false, names become canonical, such as u-235 to U235, and deltas are
		// kept, giving the CANONICAL_DELTAS flavor.
		BinarySensitivity cano = BinarySensitivityCollapse.canonicalIsotopesReactions(bin, false, false);
		assertEquals(Flavor.CANONICAL_DELTAS, cano.getFlavor());
		assertEquals(Set.of("(U235|fission)", "(U235|n,gamma)", "(U238|n,gamma)"), ids(cano));
		assertArrayEquals(bin.getProfile(fission).getDeltas(), cano.getProfile(new ProfileId("U235", "fission")).getDeltas(), 0.0);

		// Profiles sharing a canonical id are summed, their deltas added in quadrature; unknown
		// reactions are skipped; collapsing to elements keeps fissile isotopes.
		double[] e = bin.getEValues();
		// fe-56 "n,n'" and fe-54 "inelastic" share an element and an inelastic reaction, so they
		// merge; "unknown" has no canonical reaction and is dropped.
		BinarySensitivity mixed = new BinarySensitivity(Flavor.TSUNAMI3D, e, new Profile[] {
				new Profile(new ProfileId("fe-56", "n,n'"), new double[] { 1, 2 }, new double[] { 3, 0 }),
				new Profile(new ProfileId("fe-54", "inelastic"), new double[] { 1 }, new double[] { 4 }),
				new Profile(new ProfileId("fe-56", "unknown"), new double[] { 9 }, new double[] { 9 }),
				new Profile(new ProfileId("pu-239", "nubar"), new double[] { 5 }, new double[] { 1 }) });
		// With both flags true, isotopes collapse to elements and deltas are dropped, giving
		// CANONICAL_NO_DELTAS; pu-239 stays an isotope and nubar becomes "nu bar".
		BinarySensitivity el = BinarySensitivityCollapse.canonicalIsotopesReactions(mixed, true, true);
		assertEquals(Flavor.CANONICAL_NO_DELTAS, el.getFlavor());
		assertEquals(Set.of("(Fe|inelastic)", "(Pu239|nu bar)"), ids(el));
		// {1, 2} plus the one-value {1} gives {2, 2}: the short profile adds only to the first
		// group.
		assertArrayEquals(new double[] { 2, 2 }, el.getProfile(new ProfileId("Fe", "inelastic")).getSens(), 0.0);
		// With deltas kept, the first group combines 3 and 4 in quadrature as 5, and the second
		// keeps fe-56's 0.
		assertArrayEquals(new double[] { 5, 0 }, BinarySensitivityCollapse.canonicalIsotopesReactions(mixed, true, false)
				.getProfile(new ProfileId("Fe", "inelastic")).getDeltas(), 0.0);
	}

	/**
	 * Ids are compared as their "(isotope|reaction)" strings, sorted in a TreeSet.
	 */
	private static Set<String> ids(BinarySensitivity b) {
		Set<String> s = new TreeSet<>();
		for (ProfileId id : b.getProfilesIds()) {
			s.add(id.toString());
		}
		return s;
	}

	/**
	 * Plain sum of all entries, used for the collapsed total.
	 */
	private static double sum(double[] a) {
		double s = 0;
		for (double d : a) {
			s += d;
		}
		return s;
	}
}
