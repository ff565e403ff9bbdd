package org.brametro.sens.app.gui.spectra;

import org.jfree.data.xy.AbstractXYDataset;
import org.brametro.sens.domain.spectra.SpectraPlot;
import org.brametro.sens.domain.spectra.SpectraPlotId;

public class SpectraXYDataset extends AbstractXYDataset {
	private SpectraPlotId<?> id;
	private double[] xs;
	private double[] ys;

	/**
	 * Dataset of a computed plot.
	 */
	public SpectraXYDataset(SpectraPlot plot) {
		this(plot.getId(), plot.getXs(), plot.getYs());
	}

	/**
	 * Full constructor
	 * 
	 * @param id
	 *            Curve id
	 * @param xs
	 *            Boundaries : size is ys.length+1
	 * @param ys
	 *            Y values : size is xs.length-1
	 */
	public SpectraXYDataset(SpectraPlotId<?> id, double[] xs, double[] ys) {
		super();
		// Checked only when assertions are enabled; otherwise the lengths are not verified.
		assert xs.length == ys.length + 1;
		this.id = id;
		this.xs = xs;
		this.ys = new double[ys.length + 1];
		System.arraycopy(ys, 0, this.ys, 0, ys.length);
		// As in the sensitivity dataset, the last bin value is repeated so the closing boundary
		// has a point. ys must not be empty.
		this.ys[ys.length] = ys[ys.length - 1];
		// Non-positive values are replaced by NaN so that they are not plotted
		for (int i = 0; i < this.ys.length; i++) {
			// Runs after padding, so the repeated last value is replaced too when it is
			// non-positive.
			if (this.ys[i] <= 0.0) {
				this.ys[i] = Double.NaN;
			}
		}
	}

	// -- AbstractXYDataset interface ---------------------------------------------

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable<?> getSeriesKey(int series) {
		return id;
	}

	@Override
	public int getItemCount(int series) {
		return xs.length;
	}

	@Override
	public Number getX(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return xs[item];
	}

	@Override
	public Number getY(int series, int item) {
		if (series != 0) {
			throw new IllegalArgumentException("Unexpected series [" + series + "]");
		}
		return ys[item];
	}
}
