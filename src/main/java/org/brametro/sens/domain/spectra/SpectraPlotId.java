/*
 * Identifies a spectra plot by a plot path and a column id. Equality, hashing and ordering all use
 * the two together, path first, so ids for the same column under different paths stay distinct.
 */
package org.brametro.sens.domain.spectra;

import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotPath;

public class SpectraPlotId<PLOTPATH extends PlotPath> extends PlotId<PLOTPATH> implements Comparable<SpectraPlotId<PLOTPATH>> {

    private final String columnId;

    public SpectraPlotId(PLOTPATH plotPath, String columnId) {
        super(plotPath);
        // Only the column id is checked here; a null column id fails fast with
        // NullPointerException.
        if (columnId == null) {
            throw new NullPointerException("columnId is null");
        }
        this.columnId = columnId;
    }

    public String getColumnId() {
        return columnId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines both fields with the usual multiplier 31, matching the fields compared in
        // equals.
        result = prime * result + plotPath.hashCode();
        result = prime * result + columnId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any SpectraPlotId passes this check whatever its type argument, so ids with equal path
        // and column are equal.
        if (!(obj instanceof SpectraPlotId)) {
            return false;
        }
        SpectraPlotId<?> other = (SpectraPlotId<?>) obj;
        if (!plotPath.equals(other.plotPath)) {
            return false;
        }
        if (!columnId.equals(other.columnId)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(SpectraPlotId<PLOTPATH> o) {
        int r;

        // Sorts by path, then by column id in String order.
        r = plotPath.compareTo(o.plotPath);
        if (r != 0) {
            return r;
        }

        return columnId.compareTo(o.columnId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Gives the path, a space, then the column id on one line.
        sb.append(plotPath);
        sb.append(' ');
        sb.append(columnId);
        return sb.toString();
    }
    
    @Override
    public String toMultiLineString() {
        StringBuilder sb = new StringBuilder();
        // Puts the column id on its own line after the path's multi-line text.
        sb.append(plotPath.toMultiLineString());
        sb.append('\n');
        sb.append(columnId);
        return sb.toString();
    }
}
