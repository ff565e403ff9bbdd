/*
 * Pairs a SpectraPlotId with x and y arrays, rejecting null arguments and any lengths where xs is
 * not exactly one longer than ys; visitors reach it through accept.
 */
package org.brametro.sens.domain.spectra;

import org.brametro.sens.domain.Plot;
import org.brametro.sens.domain.PlotVisitor;

public class SpectraPlot extends Plot {
    private final SpectraPlotId<?> id;
    private final double[] xs;
    private final double[] ys;

    public SpectraPlot(SpectraPlotId<?> id, double[] xs, double[] ys) {
        if (id == null) {
            throw new IllegalArgumentException("id is null");
        }
        if (xs == null) {
            throw new IllegalArgumentException("xs is null");
        }
        if (ys == null) {
            throw new IllegalArgumentException("ys is null");
        }
        // For example 4 ys need 5 xs; 4 and 4 throws, naming both lengths.
        if (xs.length != ys.length + 1) {
            throw new IllegalArgumentException("xs.length != ys.length + 1, xs.length=" + xs.length + ", ys.length=" + ys.length);
        }

        this.id = id;
        // The arrays are kept by reference, so later changes by the caller show through getXs and
        // getYs.
        this.xs = xs;
        this.ys = ys;
    }

    @Override
    public void accept(PlotVisitor visitor) {
        visitor.visit(this);
    }

    public SpectraPlotId<?> getId() {
        return id;
    }

    public double[] getXs() {
        return xs;
    }

    public double[] getYs() {
        return ys;
    }

}
