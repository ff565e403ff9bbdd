/*
 * Checks three things about the 3D format. A sample written by Tsunami3DWriter parses back with an
 * equal title, keff, bounds and, for each of its 5 profiles, equal values and details. A failing
 * output stream surfaces as an IOException naming the file. Edited samples give the expected parse
 * errors. error parses ISO-8859-1 bytes and returns the message of the expected exception type.
 */
package org.brametro.sens.domain.sensitivity.tsunami3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tsunami3DFileParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What Tsunami3DWriter writes, Tsunami3DFileParser reads back unchanged, every profile and detail. */
	@Test
	public void writtenFileReadsBack() throws Exception {
		Tsunami3DFile tsu = Tsunami3DFileParser.parse(Samples.file("case3d_SENS"));
		File file = tmp.newFile("copy_SENS");
		// The third argument is the name used in the writer's messages, as the failed-write test
		// shows with copy_SENS.
		Tsunami3DWriter.write(file, tsu, file.getName());
		Tsunami3DFile back = Tsunami3DFileParser.parse(file);
		assertEquals(tsu.getTitle(), back.getTitle());
		assertEquals(tsu.getKeff(), back.getKeff(), 0);
		assertEquals(tsu.getDeltaKeff(), back.getDeltaKeff(), 0);
		assertArrayEquals(tsu.getEValues(), back.getEValues(), 0);
		// With false, every profile is counted, 5 in this sample, and the loop below walks the
		// same list.
		assertEquals(5, back.getNbProfiles(false));
		assertEquals(tsu.getProfiles(false), back.getProfiles(false));
		for (Tsunami3DFile.ProfileId id : tsu.getProfiles(false)) {
			Tsunami3DFile.Profile p = tsu.getProfile(id), q = back.getProfile(id);
			assertArrayEquals(p.getSensitivities(), q.getSensitivities(), 0);
			assertArrayEquals(p.getDeltaSensitivities(), q.getDeltaSensitivities(), 0);
			assertEquals(p.getDetails().getUnitComment(), q.getDetails().getUnitComment());
			assertEquals(p.getDetails().getMt(), q.getDetails().getMt());
			assertEquals(p.getDetails().getRegionTotalVolume(), q.getDetails().getRegionTotalVolume(), 0);
			assertEquals(p.getIntegratedCoeffs().getStdDevEnergyIntegratedSensCoeff(), q.getIntegratedCoeffs().getStdDevEnergyIntegratedSensCoeff(), 0);
		}
	}

	@Test
	public void aFailedWriteIsReported() throws Exception {
		// Every single-byte write fails, as on a full disk. The writer has to report this with its
		// own message naming the file.
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device");
			}
		};
		Tsunami3DFile tsu = Tsunami3DFileParser.parse(Samples.file("case3d_SENS"));
		assertEquals("Cannot write TSUNAMI 3D file copy_SENS", assertThrows(IOException.class, () -> Tsunami3DWriter.write(full, tsu, "copy_SENS")).getMessage());
	}

	private static <E extends Exception> String error(Class<E> type, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
		return assertThrows(type, () -> Tsunami3DFileParser.parse(new ByteArrayInputStream(bytes))).getMessage();
	}

	@Test
	public void profileHeaderFieldCount() throws Exception {
		// Inserting a word gives the profile header 5 fields where 4 are required.
		assertEquals("Cannot parse line 13: 4 fields expected, but was 5",
				error(SensitivityFormatException.class, Samples.text("case3d_SENS").replace("u-235        fission", "u-235 fast   fission")));
	}

	@Test
	public void boundsNotDecreasing() throws Exception {
		// Swapping two adjacent bounds makes them rise.
		assertEquals("Energy bounds not ordered in decreasing energy",
				error(IOException.class, Samples.text("case3d_SENS").replace("1.000000E+03  1.000000E+00", "1.000000E+00  1.000000E+03")));
	}

	@Test
	public void endOfFile() throws Exception {
		String text = Samples.text("case3d_SENS");
		assertEquals("Unexpected end of file after line 30",
				error(SensitivityFormatException.class, text.substring(0, text.indexOf("u-238        n,gamma          92238    102\n      1"))));
	}
}
