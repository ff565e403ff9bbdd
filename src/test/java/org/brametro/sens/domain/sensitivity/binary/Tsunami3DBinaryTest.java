/*
 * Writes the region-integrated profiles of the gzip 3D sample to binary, using the default writer
 * and reader pair and then the mapped pair, and checks that each reads back the same data.
 * assertSameIntegratedProfiles compares the energy bounds and the profile counts. It then compares
 * sensitivities and deltas for each integrated id of the source.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tsunami3DBinaryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void assertSameIntegratedProfiles(Tsunami3DFile expected, Tsunami3DFile actual) {
		assertArrayEquals(expected.getEValues(), actual.getEValues(), 0);
		// The binary holds only integrated profiles, so its full count must equal the source's
		// count of integrated profiles.
		assertEquals(expected.getNbProfiles(true), actual.getNbProfiles(false));
		for (Tsunami3DFile.ProfileId id : expected.getProfiles(true)) {
			Tsunami3DFile.Profile profile = actual.getProfile(id);
			assertArrayEquals(expected.getProfile(id).getSensitivities(), profile.getSensitivities(), 0);
			assertArrayEquals(expected.getProfile(id).getDeltaSensitivities(), profile.getDeltaSensitivities(), 0);
		}
	}

	/** The region-integrated profiles are written and read back, by the default and by the mapped (unmapped on Java 17) pair. */
	@Test
	public void writeThenRead() throws Exception {
		Tsunami3DFile tsu = Tsunami3DFileParser.parse(Samples.gzip("case3d_SENS", tmp.getRoot()));
		File file = tmp.newFile();
		Tsunami3DBinary.write(tsu, file);
		assertSameIntegratedProfiles(tsu, Tsunami3DBinary.read(file));

		// Unlike the default pair's target, this file is not created in advance, so write_FCMapped
		// has to create it.
		File mapped = new File(tmp.getRoot(), "mapped");
		Tsunami3DBinary.write_FCMapped(tsu, mapped);
		assertSameIntegratedProfiles(tsu, Tsunami3DBinary.read_FCMapped(mapped));
	}
}
