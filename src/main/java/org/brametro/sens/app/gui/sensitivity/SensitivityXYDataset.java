/*
 * Adapts a sensitivity curve, given as bin boundaries and one value per bin, into a single-series
 * JFreeChart interval dataset, and supplies a one-line summary for a chart corner. Every
 * constructor ends in the eight-argument one. That constructor checks the array sizes, then pads
 * ys and the optional yMins and yMaxs by repeating their last value, so each array has one entry
 * per boundary. The getters index the boundaries and the padded arrays with the same item index,
 * and getOverlayText formats the id, unit comments and integrated coefficient, with its standard
 * deviation when known.
 */
package org.brametro.sens.app.gui.sensitivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.brametro.sens.app.gui.JFreeChartCornerOverlayTextProvider;
import org.brametro.sens.domain.sensitivity.SensitivityPlot;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

/**
 * Specialized dataset adding a "quality" comment for
 * the whole curve, then returned by
 * {@link #getOverlayText()}.
 */
public class SensitivityXYDataset extends AbstractIntervalXYDataset implements JFreeChartCornerOverlayTextProvider {
	private final SensitivityPlotId<?> id;
	private final double[] xs;
	private final double[] ys;
	/**
	 * Null when no lower bounds were given; getStartY then returns null, and the same holds for
	 * yMaxs and getEndY.
	 */
	private double[] yMins;
	private double[] yMaxs;
	private final String unitComments;
	private final double energyIntegratedSensCoef;
	private final double stdDevEnergyIntegratedSensCoef;

	/**
	 * Full constructor
	 * 
	 * @param id                           Curve id
	 * @param xs                           Boundaries : size is ys.length+1
	 * @param ys                           Y values : size is xs.length-1
	 * @param energyIntegratedSensCoef     value of energy integrated sensitivity
	 *                                     coefficient for the dataset
	 * @param stdDevEnergyIntegratedSensCoef standard deviation of the energy
	 *                                     integrated sensitivity coefficient
	 *                                     (NaN if unknown)
	 * @param unitComments                 specific comments about the unit
	 *                                     (Sv/h,Sv/s,...)
	 */
	public SensitivityXYDataset(SensitivityPlotId<?> id, double[] xs, double[] ys, double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef, String unitComments) {
	    // Passes null bounds, so this dataset has no Y interval.
	    this(id, xs, ys, null, null, energyIntegratedSensCoef, stdDevEnergyIntegratedSensCoef, unitComments);
	}
	
	/**
	 * Dataset of a computed plot, with its bounds, coefficients and comments.
	 */
	public SensitivityXYDataset(SensitivityPlot plot) {
	    this(plot.getId(), plot.getXs(), plot.getYs(), plot.getYMins(), plot.getYMaxs(), plot.getEnergyIntegratedSensCoef(), plot.getStdDevEnergyIntegratedSensCoef(), plot.getUnitComments());
	}

	/**
	 * Primary constructor: xs is kept as passed, while ys, yMins and yMaxs are copied into new
	 * arrays one element longer.
	 */
	public SensitivityXYDataset(SensitivityPlotId<?> id, double[] xs, double[] ys, double[] yMins, double[] yMaxs, double energyIntegratedSensCoef, double stdDevEnergyIntegratedSensCoef, String unitComments) {
		// ys must also hold at least one value, since the padding below reads its last element.
		if (xs.length != ys.length + 1) {
			throw new IllegalArgumentException("xs.length must be ys.length+1");
		}
		if (yMins != null && yMins.length != ys.length) {
		    throw new IllegalArgumentException("yMins.length must be ys.length");
		}
		if (yMaxs != null && yMaxs.length != ys.length) {
	        throw new IllegalArgumentException("yMaxs.length must be ys.length");
        }
		this.id = id;
		this.xs = xs;
		// Padding example: ys {a, b} with xs {x0, x1, x2} becomes {a, b, b}, so item i pairs xs[i]
		// with the value of the bin starting there, and the last boundary repeats the last bin's
		// value.
		this.ys = new double[ys.length + 1];
		System.arraycopy(ys, 0, this.ys, 0, ys.length);
		this.ys[ys.length] = ys[ys.length - 1];
		if (yMins == null) {
            this.yMins = null;
        } else {
            this.yMins = new double[yMins.length + 1];
            System.arraycopy(yMins, 0, this.yMins, 0, yMins.length);
            this.yMins[yMins.length] = yMins[yMins.length - 1];
		}
		if (yMaxs == null) {
            this.yMaxs = null;
        } else {
            this.yMaxs = new double[yMaxs.length + 1];
            System.arraycopy(yMaxs, 0, this.yMaxs, 0, yMaxs.length);
            this.yMaxs[yMaxs.length] = yMaxs[yMaxs.length - 1];
		}
		this.energyIntegratedSensCoef = energyIntegratedSensCoef;
		this.stdDevEnergyIntegratedSensCoef = stdDevEnergyIntegratedSensCoef;
		this.unitComments = unitComments;
	}

	@Override
	public String getOverlayText() {
		// Locale.US forces '.' as the decimal separator whatever the default locale; six fixed
		// decimals turn 0.5 into "0.500000".
		DecimalFormat df = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));
		StringBuilder sb = new StringBuilder();
		sb.append(id);
		if(unitComments!=null){
			sb.append(" (").append(unitComments).append(')');
		}
		sb.append(" : ");
		sb.append(df.format(energyIntegratedSensCoef));
		// NaN stands for an unknown deviation and drops the "+/-" part; otherwise the text reads
		// like "id (Sv/h) : 1.234568 +/- 0.010000".
		if (!Double.isNaN(stdDevEnergyIntegratedSensCoef)) {
			sb.append(" +/- ");
			sb.append(df.format(stdDevEnergyIntegratedSensCoef));
		}
		return sb.toString();
	}

	// -- AbstractIntervalXYDataset interface ---------------------------------------------

	@Override
	public int getSeriesCount() {
		return 1;
	}

	@Override
	public Comparable<?> getSeriesKey(int series) {
		// The id is the key of the only series, whatever index is asked for.
		return id;
	}

	@Override
	public int getItemCount(int series) {
		// One item per boundary, which is one more than the number of bins.
		return xs.length;
	}

	@Override
	public Number getX(int series, int item) {
		if(series!=0){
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

    @Override
    public Number getStartX(int series, int item) {
        // No X interval is provided, so start and end X are always null.
        return null;
    }

    @Override
    public Number getEndX(int series, int item) {
        return null;
    }

    @Override
    public Number getStartY(int series, int item) {
        // The null check runs before the series check, so without bounds any series index yields
        // null rather than an exception.
        if (yMins == null) {
            return null;
        }
        if (series != 0) {
            throw new IllegalArgumentException("Unexpected series [" + series + "]");
        }
        return yMins[item];
    }

    @Override
    public Number getEndY(int series, int item) {
        if (yMaxs == null) {
            return null;
        }
        if (series != 0) {
            throw new IllegalArgumentException("Unexpected series [" + series + "]");
        }
        return yMaxs[item];
    }
}
