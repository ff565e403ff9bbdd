/*
 * Opens each sample, plain or gzipped, through AutoDecompress and passes the stream to
 * SummarizedCoefficientsExtractor.extractFromStream. It checks how many profiles were found, and
 * the maximum and sum of absolute sensitivities of one of them. A binary stream made from the 3D
 * sample is also fed directly to extractFromStream and to extractFromStream_binary, and both must
 * give the same summary.
 */
package org.brametro.sens.domain.sensitivity;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity.Flavor;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.brametro.tools.zip.AutoDecompress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SummarizedCoefficientsExtractorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The decompressor is closed on return, so the map must be fully built before the try block
	 * ends.
	 */
	private static Map<SensitivityGenericProfileId, SummarizedCoefficients> extract(File file) throws Exception {
		try (AutoDecompress ad = AutoDecompress.fromFile(file, 4096)) {
			return SummarizedCoefficientsExtractor.extractFromStream(ad.getInputStream());
		}
	}

	private static void assertSummary(double maxAbs, double sumAbs, Map<SensitivityGenericProfileId, SummarizedCoefficients> map,
			Flavor flavor, String isotope, String reaction) {
		// Profiles are keyed by flavor plus isotope and reaction. A key that was not found gives
		// null, and the next line then fails.
		SummarizedCoefficients c = map.get(new SensitivityGenericProfileId(flavor, new BinarySensitivity.ProfileId(isotope, reaction)));
		assertEquals(maxAbs, c.getMaxAbsSens(), 1e-12);
		assertEquals(sumAbs, c.getSumAbsSens(), 1e-12);
	}

	/** One summary per profile, whatever the format (plain or gzip); binary streams also directly. */
	@Test
	public void summariesOfEachFormat() throws Exception {
		Map<SensitivityGenericProfileId, SummarizedCoefficients> map = extract(Samples.file("sample.abbn"));
		assertEquals(18, map.size());
		// The expected sum is written as a product, 0.0005 × 465.
		assertSummary(0.015, 0.0005 * 465, map, Flavor.ABBN, "FE", "CAPTURE");

		map = extract(Samples.gzip("sample1d.sdf", tmp.getRoot()));
		assertEquals(3, map.size());
		assertSummary(0.04, 0.107, map, Flavor.TSUNAMI1D, "u-235", "n,gamma");

		map = extract(Samples.file("case3d_SENS"));
		assertEquals(3, map.size());
		assertSummary(0.03, 0.038, map, Flavor.TSUNAMI3D, "u-238", "n,gamma");

		map = extract(Samples.gzip("sample_sens.sg33", tmp.getRoot()));
		assertEquals(8, map.size());
		assertSummary(0.032, 0.08, map, Flavor.SG33, "U238", "Nu MF1/MT452");

		map = extract(Samples.file("sample_mcnp.out"));
		assertEquals(5, map.size());
		// The MCNP output is summarized under the TSUNAMI3D flavor, like the 3D text sample.
		assertSummary(0.5, 0.86, map, Flavor.TSUNAMI3D, "u-235", "nubar");

		byte[] binary = BinarySensitivityConverter.convert(Samples.file("case3d_SENS")).toByteArray();
		// The raw binary bytes go in without AutoDecompress. Both entry points must find three
		// profiles under TSUNAMI3D_NO_DELTAS, whereas the 3D text gave TSUNAMI3D, with the same
		// sensitivity figures.
		for (Map<SensitivityGenericProfileId, SummarizedCoefficients> m : new Map[] {
				SummarizedCoefficientsExtractor.extractFromStream(new ByteArrayInputStream(binary)),
				SummarizedCoefficientsExtractor.extractFromStream_binary(new ByteArrayInputStream(binary)) }) {
			assertEquals(3, m.size());
			assertSummary(0.03, 0.038, m, Flavor.TSUNAMI3D_NO_DELTAS, "u-238", "n,gamma");
		}
	}
}
