/*
 * Tests GroupCalculations directly through computeGroupData, and through getPlot of one producer
 * per input format, each built on a sample profile whose group total is known. For each producer,
 * target structure (none, ABBN 30 or ABBN-93 299), normalization and representation, the plotted
 * values are turned back into group totals. That total must match the file total, or 1 when
 * normalized to one. Two direct cases trace normalization and regrouped uncertainties by hand.
 */
package org.brametro.sens.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.brametro.sens.Samples;
import org.brametro.sens.domain.GroupCalculations.GroupDataUncertainties;
import org.brametro.sens.domain.PlotProducer.Normalization;
import org.brametro.sens.domain.PlotProducer.Representation;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;
import org.brametro.sens.domain.sensitivity.SensitivityPlotPath;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFile.ESensitivityData;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityFileParser;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.abbn.AbbnSensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivity;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityConverter;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityIO;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotId;
import org.brametro.sens.domain.sensitivity.binary.BinarySensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.mcnp.MCNPFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityFileParser;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityPlotId;
import org.brametro.sens.domain.sensitivity.sg33.SG33SensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFile;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami1d.Tsunami1DSensitivityPlotProducer;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFile;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DFileParser;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DSensitivityPlotId;
import org.brametro.sens.domain.sensitivity.tsunami3d.Tsunami3DSensitivityPlotProducer;
import org.brametro.sens.domain.spectra.SpectraFileParser;
import org.brametro.sens.domain.spectra.SpectraPlot;
import org.brametro.sens.domain.spectra.SpectraPlotId;
import org.brametro.sens.domain.spectra.SpectraPlotProducer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GroupCalculations: regrouping, normalization and representation, directly and through every
 * plot producer of the program.
 */
public class GroupCalculationsTest {

	/**
	 * Tolerance for the hand-traced direct cases, where only rounding separates the results.
	 */
	private static final double EPS = 1e-12;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a plot path whose origin and path share the same format.
	 */
	private static SensitivityPlotPath path(File file, EFormat format) {
		return new SensitivityPlotPath(new PlotOrigin<String>(file, format), format);
	}

	/** One profile of each producer, with the total of its groups in the file. */
	private Map<PlotProducer, Double> producers() throws Exception {
		// A LinkedHashMap makes the producers run in the order they are put.
		Map<PlotProducer, Double> m = new LinkedHashMap<>();
		m.put(new AbbnSensitivityPlotProducer(new AbbnSensitivityPlotId<>(path(Samples.file("sample.abbn"), EFormat.ABBN),
				ESensitivityData.FISSION, "U235"), AbbnSensitivityFileParser.parse(Samples.file("sample.abbn"))), 0.465);
		Tsunami1DFile.ProfileId id1 = new Tsunami1DFile.ProfileId("u-235", "fission", 0);
		m.put(new Tsunami1DSensitivityPlotProducer(new Tsunami1DSensitivityPlotId<>(path(Samples.file("sample1d.sdf"), EFormat.TSUNAMI1D), id1),
				Tsunami1DFileParser.parse(Samples.file("sample1d.sdf"))), 0.41);
		Tsunami3DFile.ProfileId id3 = new Tsunami3DFile.ProfileId("u-235", "fission", 0, 0);
		m.put(new Tsunami3DSensitivityPlotProducer(new Tsunami3DSensitivityPlotId<>(path(Samples.file("case3d_SENS"), EFormat.TSUNAMI3D), id3),
				Tsunami3DFileParser.parse(Samples.file("case3d_SENS"))), 0.36);
		// The MCNP output goes into a Tsunami3D producer with the same profile id as the 3D
		// sample, and expects the same total, 0.36.
		m.put(new Tsunami3DSensitivityPlotProducer(new Tsunami3DSensitivityPlotId<>(path(Samples.file("sample_mcnp.out"), EFormat.MCNP_OUTPUT), id3),
				MCNPFileParser.parse(Samples.file("sample_mcnp.out"))), 0.36);
		m.put(new SG33SensitivityPlotProducer(new SG33SensitivityPlotId<>(path(Samples.file("sample_sens.sg33"), EFormat.SG33), "keff", "U238",
				"Fiss. MF3/MT18"), SG33SensitivityFileParser.parse(Samples.file("sample_sens.sg33"))), -0.04);
		// The binary file is written from the converted 3D sample and read back, so it also totals
		// 0.36.
		File bin = tmp.newFile("case3d_SENB.dat");
		BinarySensitivityIO.write(BinarySensitivityConverter.convert(Samples.file("case3d_SENS")), bin);
		m.put(new BinarySensitivityPlotProducer(new BinarySensitivityPlotId<>(path(bin, EFormat.BINARY),
				new BinarySensitivity.ProfileId("u-235", "fission")), BinarySensitivityIO.read(bin, true)), 0.36);
		File spectra = tmp.newFile("spectra.txt");
		// Four groups under upper bounds 2e7, 1e6, 1e3 and 1. The ADJOINT column sums 1 + 2 + 3 +
		// 4 = 10, the expected total.
		Files.writeString(spectra.toPath(), "GRP E-UP FLUX ADJOINT\n1 2.0E7 0.1 1.0\n2 1.0E6 0.3 2.0\n3 1.0E3 0.4 3.0\n4 1.0 0.2 4.0\n");
		m.put(new SpectraPlotProducer(new SpectraPlotId<>(path(spectra, EFormat.AUTO), "ADJOINT"), SpectraFileParser.parse(spectra)), 10.0);
		return m;
	}

	@Test
	public void everyProducerKeepsItsTotalUnderEachRepresentationAndStructure() throws Exception {
		// With null no target structure is given, so the check that xs equal the target bounds is
		// skipped for it.
		EnergyGroups[] structures = { null, EnergyGroups.get(EnergyGroups.Standards.ABBN_30G),
				EnergyGroups.get(EnergyGroups.Standards.ABBN93_299G) };
		for (Map.Entry<PlotProducer, Double> e : producers().entrySet()) {
			for (EnergyGroups eg : structures) {
				for (Normalization norm : Normalization.values()) {
					// A normalized plot must total 1 whatever the file total.
					double expected = norm == Normalization.NORMALIZED_TO_ONE ? 1.0 : e.getValue();
					for (Representation rep : Representation.values()) {
						Plot plot = e.getKey().getPlot(eg, rep, norm);
						// SpectraPlot and SensitivityPlot are read through their own getXs and
						// getYs, so each plot is cast to its concrete type.
						double[] xs = plot instanceof SpectraPlot ? ((SpectraPlot) plot).getXs() : ((SensitivityPlot) plot).getXs();
						double[] ys = plot instanceof SpectraPlot ? ((SpectraPlot) plot).getYs() : ((SensitivityPlot) plot).getYs();
						String what = e.getKey().getClass().getSimpleName() + " " + eg + " " + norm + " " + rep;
						if (eg != null) {
							assertArrayEquals(what, eg.getBounds(), xs, 0.0);
						}
						// Back from the representation to the group totals.
						double total = 0;
						for (int i = 0; i < ys.length; i++) {
							// Undoes the representation: per unit lethargy multiplies by
							// ln(upper/lower), per unit energy by upper minus lower, and total
							// within bin by 1. xs holds one bound more than ys, so xs[i + 1] is
							// the lower bound of group i; for the group [100, 10], a per-lethargy
							// y is multiplied by ln 10.
							total += ys[i] * (rep == Representation.PER_UNIT_LETHARGY ? Math.log(xs[i] / xs[i + 1])
									: rep == Representation.PER_UNIT_ENERGY ? xs[i] - xs[i + 1] : 1);
						}
						// The looser 1e-9 tolerance absorbs rounding from the logarithms and
						// widths.
						assertEquals(what, expected, total, 1e-9);
					}
				}
			}
		}
	}

	@Test
	public void normalizedToOneScalesTotalsAndUncertaintiesBeforeTheRepresentation() {
		// Bounds 100, 10, 1 with values 2 and -3 sum to -1, so normalizing to one divides by -1,
		// giving -2 and 3. The uncertainties 0.5 and 0.25 keep their magnitude. Per unit energy
		// then divides by the widths 90 and 9.
		GroupDataUncertainties gd = GroupCalculations.computeGroupData(new double[] { 100, 10, 1 }, new double[] { 2, -3 },
				new double[] { 0.5, 0.25 }, null, Representation.PER_UNIT_ENERGY, Normalization.NORMALIZED_TO_ONE);
		// Sum -1: values -2 and 3, uncertainties 0.5 and 0.25 (by magnitude), then per eV.
		assertArrayEquals(new double[] { -2 / 90.0, 3 / 9.0 }, gd.getYs(), EPS);
		// The lower curve is value minus uncertainty: (-2 - 0.5)/90 and (3 - 0.25)/9.
		assertArrayEquals(new double[] { -2.5 / 90.0, 2.75 / 9.0 }, gd.getYMins(), EPS);
		// The upper curve is value plus uncertainty: (-2 + 0.5)/90 and (3 + 0.25)/9.
		assertArrayEquals(new double[] { -1.5 / 90.0, 3.25 / 9.0 }, gd.getYMaxs(), EPS);
	}

	@Test
	public void regroupedUncertaintiesAreAddedInQuadrature() {
		// The single target group [1e3, 1e-1] covers both old groups whole. The values add to 5,
		// and the uncertainties 0.3 and 0.4 combine as sqrt(0.09 + 0.16) = 0.5.
		GroupDataUncertainties gd = GroupCalculations.computeGroupData(new double[] { 100, 10, 1 }, new double[] { 2, 3 },
				new double[] { 0.3, 0.4 }, new EnergyGroups("one", new double[] { 1e3, 1e-1 }),
				Representation.TOTAL_WITHIN_BIN, Normalization.NO_NORMALIZATION);
		assertArrayEquals(new double[] { 5 }, gd.getYs(), EPS);
		// 5 - 0.5 and 5 + 0.5, with no normalization or representation applied.
		assertArrayEquals(new double[] { 4.5 }, gd.getYMins(), EPS);
		assertArrayEquals(new double[] { 5.5 }, gd.getYMaxs(), EPS);
	}
}
