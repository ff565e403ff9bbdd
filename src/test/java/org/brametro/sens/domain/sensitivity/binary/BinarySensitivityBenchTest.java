/*
 * Runs BinarySensitivityBench.main twice on temp folders. Given a source and a target folder, it
 * converts each gzipped 3D sample to a binary file and reads it back; given the binary folder
 * alone, it prints timings. The test checks the printed lines and the flavor of the written file.
 */
package org.brametro.sens.domain.sensitivity.binary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.brametro.sens.Samples;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BinarySensitivityBenchTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Each *_SENS.gz file is converted to *_SENB.dat and read back; the binary folder alone is timed. */
	@Test
	public void convertsThenReads() throws Exception {
		File tsunami = tmp.newFolder("tsunami"), binary = tmp.newFolder("binary");
		File gz = Samples.gzip("case3d_SENS", tsunami);
		File senb = new File(binary, "case3d_SENB.dat");
		String out = Samples.console(() -> BinarySensitivityBench.main(new String[] { tsunami.getPath(), binary.getPath() }));
		// The output must name the .gz input and the derived case3d_SENB.dat, each followed by its
		// 3 profiles.
		assertTrue(out, out.startsWith("Convert " + gz + "\n  3 profiles\nRead " + senb + "\n  3 profiles\n"));
		// The written file is read back on its own to check it keeps the TSUNAMI3D flavor.
		assertEquals(BinarySensitivity.Flavor.TSUNAMI3D, BinarySensitivityIO.read(senb, true).getFlavor());

		out = Samples.console(() -> BinarySensitivityBench.main(new String[] { binary.getPath() }));
		// Timing values vary between runs, so only the line count of 22 and fixed markers are
		// checked.
		assertEquals(out, 22, out.split("\n").length);
		assertTrue(out, out.contains(" read binary = ") && out.contains("(AVERAGE)"));
		assertFalse(out, out.contains("Exception"));
	}
}
