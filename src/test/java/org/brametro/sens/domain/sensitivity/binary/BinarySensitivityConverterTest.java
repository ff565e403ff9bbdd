/*
 * Checks that each supported input format converts to the binary sensitivity form and comes back
 * unchanged after a write and a read. convertWriteRead converts a file, checks its flavor, bound
 * count and profile count, writes it to the temporary folder and compares the bytes read back.
 * sens fetches one profile's sensitivities by isotope and reaction. Gzip samples are made inside
 * the temporary folder. The file written for the 3D case is itself converted again, so the
 * converter must also accept its own binary output.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Flavor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinarySensitivityConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A profile set with nbGroups groups has nbGroups + 1 energy bounds, so the 30-group sample
	 * must give 31 values. The output is named after the input plus .bin in the temporary root,
	 * which the last conversion in convertsEachFormat relies on.
	 */
	private BinarySensitivity convertWriteRead(File file, Flavor flavor, int nbGroups, int nbProfiles) throws Exception {
		BinarySensitivity bin = BinarySensitivityConverter.convert(file);
		assertEquals(flavor, bin.getFlavor());
		assertEquals(nbGroups + 1, bin.getEValues().length);
		assertEquals(nbProfiles, bin.getProfiles().length);
		File written = new File(tmp.getRoot(), file.getName() + ".bin");
		BinarySensitivityIO.write(bin, written);
		assertArrayEquals(bin.toByteArray(), BinarySensitivityIO.read(written, true).toByteArray());
		return bin;
	}

	private static double[] sens(BinarySensitivity bin, String isotope, String reaction) {
		return bin.getProfile(new BinarySensitivity.ProfileId(isotope, reaction)).getSens();
	}

	/** Each format, plain or gzip, converts to the binary form, which is written and read back unchanged. */
	@Test
	public void convertsEachFormat() throws Exception {
		// For U238 INELASTIC, group 30 (index 29) must be -0.5 * 0.0001 * 30 = -0.0015.
		BinarySensitivity abbn = convertWriteRead(Samples.file("sample.abbn"), Flavor.ABBN, 30, 3 * 6);
		assertEquals(-0.5 * 0.0001 * 30, sens(abbn, "U238", "INELASTIC")[29], 1e-15);

		// the zone -2 profile is not zone-integrated: left out
		BinarySensitivity t1d = convertWriteRead(Samples.gzip("sample1d.sdf", tmp.getRoot()), Flavor.TSUNAMI1D, 7, 3);
		assertArrayEquals(new double[] { -0.001, -0.002, -0.004, -0.01, -0.02, -0.03, -0.04 }, sens(t1d, "u-235", "n,gamma"), 0);

		// trailing zero groups are not stored
		BinarySensitivity t3d = convertWriteRead(Samples.file("case3d_SENS"), Flavor.TSUNAMI3D, 4, 3);
		assertArrayEquals(new double[] { 1e-4, 2e-4, 3e-4 }, t3d.getProfile(new BinarySensitivity.ProfileId("u-238", "n,gamma")).getDeltas(), 0);

		BinarySensitivity sg33 = convertWriteRead(Samples.gzip("sample_sens.sg33", tmp.getRoot()), Flavor.SG33, 4, 2 * 4);
		assertArrayEquals(new double[] { -0.008, -0.016, -0.024, -0.032 }, sens(sg33, "U238", "Nu MF1/MT452"), 0);

		// This file exists only because the earlier case3d_SENS conversion wrote it. Converting it
		// must give the same bytes as converting the text file.
		File binary = new File(tmp.getRoot(), "case3d_SENS.bin");
		assertArrayEquals(t3d.toByteArray(), convertWriteRead(binary, Flavor.TSUNAMI3D, 4, 3).toByteArray());

		// An MCNP output is refused by the converter with exactly this message.
		assertEquals("Unsupported format : MCNP output",
				assertThrows(SensitivityFormatException.class, () -> BinarySensitivityConverter.convert(Samples.file("sample_mcnp.out"))).getMessage());
	}
}
