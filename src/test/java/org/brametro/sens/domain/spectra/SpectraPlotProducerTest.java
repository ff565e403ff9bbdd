/*
 * Builds a plot of the REFLECTOR column of the spectra sample, passes it to PlotXYDataSetBuilder
 * as a visitor, and checks the dataset's class, series key and points. The id pairs a plot path
 * for the file with the column name, and that same id becomes the series key.
 */
package org.brametro.sens.domain.spectra;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.brametro.sens.Samples;
import org.brametro.sens.app.gui.PlotXYDataSetBuilder;
import org.brametro.sens.app.gui.spectra.SpectraXYDataset;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotProducer.Normalization;
import org.brametro.sens.domain.PlotProducer.Representation;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.SensitivityPlotPath;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

public class SpectraPlotProducerTest {

	/** A column of a spectra file becomes a plot, then a dataset, through the plot visitor. */
	@Test
	public void columnToDataset() throws Exception {
		File file = Samples.file("sample.spectra");
		SpectraFile spectra = SpectraFileParser.parse(file);
		SpectraPlotId<SensitivityPlotPath> id = new SpectraPlotId<>(new SensitivityPlotPath(new PlotOrigin<String>(file, null), EFormat.AUTO), "REFLECTOR");
		PlotXYDataSetBuilder builder = new PlotXYDataSetBuilder();
		new SpectraPlotProducer(id, spectra).getPlot(null, Representation.TOTAL_WITHIN_BIN, Normalization.NORMALIZED_TO_ONE).accept(builder);
		XYDataset dataset = builder.getResult();
		assertEquals(SpectraXYDataset.class, dataset.getClass());
		assertEquals(id, dataset.getSeriesKey(0));
		double[] xs = { 2e7, 1e5, 1e2, 1, 1e-5 };
		// Four groups give five points: each bound with its group's value, with the lowest bound
		// repeating the last group's value. Normalizing to one divides by the group sum 0.005 +
		// 0.15 + 0.35 + 0.49 = 0.995, so 0.49 becomes about 0.4925.
		double[] ys = { 0.005, 0.15, 0.35, 0.49, 0.49 };
		assertEquals(xs.length, dataset.getItemCount(0));
		for (int i = 0; i < xs.length; i++) {
			assertEquals(xs[i], dataset.getXValue(0, i), 0);
			assertEquals(ys[i] / 0.995, dataset.getYValue(0, i), 1e-12);
		}
	}
}
