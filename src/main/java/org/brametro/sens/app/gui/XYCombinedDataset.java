/*
 * Combines two XY datasets into one by taking the ratio or the difference of their Y values,
 * series by series. The constructor does all the work: it reads each series of both inputs in
 * reverse item order and merges the two X arrays with ArraysToolbox, which also returns, for each
 * merged point, an index into A and an index into B. It computes each Y from the pair found at
 * those indices, then reverses the results back. The getters only read the precomputed arrays, so
 * the content is fixed once built.
 */
package org.brametro.sens.app.gui;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;
import org.brametro.sens.domain.PlotsCombinationOperation;
import org.brametro.tools.ArraysToolbox;

public class XYCombinedDataset extends AbstractXYDataset {
	/** serialVersion UID */
	private static final long serialVersionUID = 1L;

	private final PlotsCombinationOperation operation;

	/** series labels */
	private final List<Comparable<?>> seriesList;

	/** series X */
	private final double[][] xs;

	/** series Y */
	private final double[][] ys;

	public XYCombinedDataset(final PlotsCombinationOperation operation, final XYDataset dsA,
			final XYDataset dsB) {
		super();

		if (operation == null)
			throw new IllegalArgumentException("operation is null");

		if (dsA == null) {
			throw new IllegalArgumentException("dsA is null");
		}

		if (dsB == null) {
			throw new IllegalArgumentException("dsB is null");
		}

		this.operation = operation;

		final int nbSeriesA = dsA.getSeriesCount();
		final int nbSeriesB = dsB.getSeriesCount();
		if (nbSeriesA != nbSeriesB) {
			throw new IllegalArgumentException(
					"Number of series differs : A=" + nbSeriesA + " B=" + nbSeriesB);
		}

		final int nbSeries = nbSeriesA;

		this.seriesList = new ArrayList<>(nbSeries);
		// The list is allocated before this check, but a zero count still aborts construction, so
		// an instance always has at least one series.
		if (nbSeries == 0) {
			throw new IllegalArgumentException("No series");
		}

		// One series keeps the plain operation label. Three series get the label followed by "
		// #1", " #2" and " #3".
		if (nbSeries == 1) {
			this.seriesList.add(operation.getLabel());
		} else {
			for (int i = 0; i < nbSeries; i++) {
				this.seriesList.add(operation.getLabel() + " #" + (i + 1));
			}
		}

		// Parallel arrays: xs[s][i] and ys[s][i] form one point, and both rows of a series share
		// the merged length.
		xs = new double[nbSeries][];
		ys = new double[nbSeries][];
		for (int iSer = 0; iSer < nbSeries; iSer++) {
			final int nbA = dsA.getItemCount(iSer);
			final double[] xsA = new double[nbA];
			final double[] ysA = new double[nbA];

			// The dataset is typically sorted by descending X ... reverse
			// position : from n to 0, instead of 0 to n-1
			for (int i = 0; i < nbA; i++) {
				// X series A
				xsA[i] = dsA.getXValue(iSer, nbA - i - 1);

				// Y series A
				ysA[i] = dsA.getYValue(iSer, nbA - i - 1);
			}

			final int nbB = dsB.getItemCount(iSer);
			final double[] xsB = new double[nbB];
			final double[] ysB = new double[nbB];

			// The dataset is typically sorted by descending X ... reverse
			// position : from n to 0, instead of 0 to n-1
			for (int i = 0; i < nbB; i++) {
				// X series B
				xsB[i] = dsB.getXValue(iSer, nbB - i - 1);

				// Y series B
				ysB[i] = dsB.getYValue(iSer, nbB - i - 1);
			}

			// Merge
			final ArraysToolbox.MergeResultDouble merge = ArraysToolbox.mergeSortedArraysIndices(xsA,
					xsB);

			// For merged point i, iA[i] and iB[i] select which A and which B samples are combined.
			// The merge decides that pairing.
			final int[] iA = merge.getIt1();
			final int[] iB = merge.getIt2();

			// the new X axis
			xs[iSer] = merge.getR();
			final int nb = xs[iSer].length;

			ys[iSer] = new double[nb];

			// the new Y axis
			for (int i = 0; i < nb; i++) {
				final double a = ysA[iA[i]];
				final double b = ysB[iB[i]];

				// TODO : use a mathematical expression : easy to use and
				// longer to parse ?
				double v;

				switch (operation) {
				case RATIO:
					// Follows double arithmetic: a zero b gives an infinity, or NaN when a is also
					// zero, rather than an exception.
					v = a / b;
					break;

				case DIFFERENCE:
					v = a - b;
					break;

				// Any operation constant other than the two handled makes the constructor fail
				// here.
				default:
					throw new IllegalStateException("Unexpected operation : " + operation);
				}

				ys[iSer][i] = v;
			}

			// Puts the merged points back in the order the inputs were stored in, undoing the
			// reversed reading above.
			ArraysToolbox.reverseArrayInPlace(xs[iSer]);
			ArraysToolbox.reverseArrayInPlace(ys[iSer]);
		}
	}

	public PlotsCombinationOperation getOperation() {
		return operation;
	}

	@Override
	public int getSeriesCount() {
		return this.seriesList.size();
	}

	@Override
	public Comparable<?> getSeriesKey(final int iSeries) {
		return this.seriesList.get(iSeries);
	}

	@Override
	public int indexOf(@SuppressWarnings("rawtypes") final Comparable seriesKey) {
		return this.seriesList.indexOf(seriesKey);
	}

	@Override
	public int getItemCount(final int series) {
		// This is the merged length, which may differ from either input's item count for the same
		// series.
		return this.xs[series].length;
	}

	@Override
	public Number getX(final int series, final int item) {
		return this.xs[series][item];
	}

	public Number getY(final int series, final int item) {
		return this.ys[series][item];
	}

	@Override
	public double getXValue(final int series, final int item) {
		return this.xs[series][item];
	}

	@Override
	public double getYValue(final int series, final int item) {
		return this.ys[series][item];
	}
}
