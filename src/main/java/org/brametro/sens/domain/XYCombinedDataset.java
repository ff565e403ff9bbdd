/*
 * Builds a dataset in which each series combines, point by point, the matching series of two
 * XYDatasets, by ratio or by difference. The constructor does all the work. For each series it
 * copies both inputs in reverse, merges their X values into one array with an index into each
 * input per merged point, applies the operation to the indexed Y values, and reverses the results
 * back. The getters only read these arrays, so later changes to the inputs are not reflected.
 */
package org.brametro.sens.domain;

import java.util.ArrayList;
import java.util.List;

import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.XYDataset;
import org.brametro.tools.ArraysToolbox;

/**
 * Combine (by ratio or difference) two {@link XYDataset}
 * 
 */
public class XYCombinedDataset extends AbstractXYDataset {
    private static final long serialVersionUID = 1L;
    private final PlotsCombinationOperation operation;
    private final List<Comparable<?>> seriesList;
    private final double[][] xs;
    private final double[][] ys;

    public XYCombinedDataset(PlotsCombinationOperation operation, XYDataset dsA, XYDataset dsB) {
        super();
        if (operation == null) {
            throw new IllegalArgumentException("operation is null");
        }
        if (dsA == null) {
            throw new IllegalArgumentException("dsA is null");
        }
        if (dsB == null) {
            throw new IllegalArgumentException("dsB is null");
        }
        this.operation = operation;
        // Both datasets must have the same number of series
        int nbSeriesA = dsA.getSeriesCount();
        int nbSeriesB = dsB.getSeriesCount();
        if (nbSeriesA != nbSeriesB) {
            throw new IllegalArgumentException("Number of series differs : A=" + nbSeriesA + " B=" + nbSeriesB);
        }
        int nbSeries = nbSeriesA;
        seriesList = new ArrayList<>(nbSeries);
        if (nbSeries == 0) {
            throw new IllegalArgumentException("No series");
        }
        // A single series is keyed by the operation label alone; several series get "label #1",
        // "label #2" and so on.
        if (nbSeries == 1) {
            seriesList.add(operation.getLabel());
        } else {
            for (int i = 0; i < nbSeries; i++) {
                seriesList.add(operation.getLabel() + " #" + (i + 1));
            }
        }
        xs = new double[nbSeries][];
        ys = new double[nbSeries][];
        for (int iSer = 0; iSer < nbSeries; iSer++) {
            // Copy datasets in reverse order into xsA, ysA, xsB, ysB
            int nbA = dsA.getItemCount(iSer);
            double[] xsA = new double[nbA];
            double[] ysA = new double[nbA];
            for (int i = 0; i < nbA; i++) {
                // The merge works on these reversed copies, and the result is reversed back after
                // combining, so the output keeps the inputs' order.
                xsA[i] = dsA.getXValue(iSer, nbA - i - 1);
                ysA[i] = dsA.getYValue(iSer, nbA - i - 1);
            }
            int nbB = dsB.getItemCount(iSer);
            double[] xsB = new double[nbB];
            double[] ysB = new double[nbB];
            for (int i = 0; i < nbB; i++) {
                xsB[i] = dsB.getXValue(iSer, nbB - i - 1);
                ysB[i] = dsB.getYValue(iSer, nbB - i - 1);
            }
            // Merge indices
            ArraysToolbox.MergeResultDouble merge = ArraysToolbox.mergeSortedArraysIndices(xsA, xsB);
            // For each merged X index i, iA[i] and iB[i] select the A and B values that are
            // combined there.
            int[] iA = merge.getIt1();
            int[] iB = merge.getIt2();
            // Compute v=op(a,b)
            xs[iSer] = merge.getR();
            int nb = xs[iSer].length;
            ys[iSer] = new double[nb];
            for (int i = 0; i < nb; i++) {
                double a = ysA[iA[i]];
                double b = ysB[iB[i]];
                double v;
                switch (operation) {
                case RATIO:
                    // Double division throws nothing: a=2, b=0 gives Infinity and 0/0 gives NaN.
                    v = a / b;
                    break;
                case DIFFERENCE:
                    v = a - b;
                    break;
                // Only RATIO and DIFFERENCE are handled; any other constant throws here.
                default:
                    throw new IllegalStateException("Unexpected operation : " + operation);
                }
                ys[iSer][i] = v;
            }
            // Restore the original order of xs and ys
            ArraysToolbox.reverseArrayInPlace(xs[iSer]);
            ArraysToolbox.reverseArrayInPlace(ys[iSer]);
        }
    }

    public PlotsCombinationOperation getOperation() {
        return operation;
    }

    @Override
    public int getSeriesCount() {
        return seriesList.size();
    }

    @Override
    public Comparable<?> getSeriesKey(int iSeries) {
        return seriesList.get(iSeries);
    }

    @Override
    public int indexOf(Comparable seriesKey) {
        // Returns -1 for an unknown key, as List.indexOf does.
        return seriesList.indexOf(seriesKey);
    }

    @Override
    public int getItemCount(int series) {
        return xs[series].length;
    }

    @Override
    public Number getX(int series, int item) {
        return xs[series][item];
    }

    @Override
    public Number getY(int series, int item) {
        return ys[series][item];
    }

    @Override
    public double getXValue(int series, int item) {
        return xs[series][item];
    }

    @Override
    public double getYValue(int series, int item) {
        return ys[series][item];
    }
}
