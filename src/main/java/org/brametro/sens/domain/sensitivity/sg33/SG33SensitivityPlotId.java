/*
 * Identifies a sensitivity plot whose data is one column of one SG33 table: a plot path plus a
 * parameter, an isotope and a column name, all required to be non-null. Equality, hashing and
 * ordering all use these four values. Ordering first defers to the superclass comparison and only
 * then compares the three strings. The accessors supply the keys that SG33SensitivityPlotProducer
 * uses to look up the table and column.
 */
package org.brametro.sens.domain.sensitivity.sg33;

import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.sensitivity.SensitivityPlotId;

/**
 * Identifier of {@link SensitivityPlot} that finds its data in a {@link SG33SensitivityFile}.
 */
public class SG33SensitivityPlotId<PLOTPATH extends PlotPath> extends SensitivityPlotId<PLOTPATH> {
    private final String parameter;
    private final String isotope;
    private final String column;

    /**
     * The null checks fail at construction, so equals, hashCode and compareTo can dereference the
     * fields without guards.
     */
    public SG33SensitivityPlotId(PLOTPATH plotPath, String parameter, String isotope, String column) {
        super(plotPath);
        if (parameter == null)
            throw new NullPointerException("parameter is null");
        if (isotope == null)
            throw new NullPointerException("isotope is null");
        if (column == null)
            throw new NullPointerException("column is null");
        this.parameter = parameter;
        this.isotope = isotope;
        this.column = column;
    }

    @Override
    protected int getSortOrder() {
        // Returns the fixed value 4 for every SG33 id through the superclass hook.
        return 4;
    }

    public String getParameter() {
        return parameter;
    }

    public String getIsotope() {
        return isotope;
    }

    public String getColumn() {
        return column;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same four fields as equals, so equal ids hash alike.
        result = prime * result + plotPath.hashCode();
        result = prime * result + parameter.hashCode();
        result = prime * result + isotope.hashCode();
        result = prime * result + column.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof also accepts subclasses. The generic path type is not checked; only plotPath
        // equality is.
        if (!(obj instanceof SG33SensitivityPlotId))
            return false;
        SG33SensitivityPlotId<?> other = (SG33SensitivityPlotId<?>) obj;
        if (!plotPath.equals(other.plotPath))
            return false;
        return parameter.equals(other.parameter) && isotope.equals(other.isotope) && column.equals(other.column);
    }

    @Override
    public int compareTo(SensitivityPlotId<PLOTPATH> o) {
        // The cast below assumes that a zero superclass result means o is also an
        // SG33SensitivityPlotId. Any other type would raise ClassCastException.
        int r = super.compareToImpl(o);
        if (r != 0) {
            return r;
        }
        SG33SensitivityPlotId<?> other = (SG33SensitivityPlotId<?>) o;
        // Ties break by natural string order of parameter, then isotope, then column.
        r = parameter.compareTo(other.parameter);
        if (r != 0)
            return r;
        r = isotope.compareTo(other.isotope);
        if (r != 0)
            return r;
        return column.compareTo(other.column);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(plotPath);
        sb.append(' ');
        sb.append(parameter);
        sb.append(' ');
        sb.append(isotope);
        sb.append(' ');
        sb.append(column);
        return sb.toString();
    }

    @Override
    public String toMultiLineString() {
        // Writes the same fields as toString, one per line, after the path's own multi-line form.
        final StringBuilder sb = new StringBuilder();
        sb.append(plotPath.toMultiLineString());
        sb.append('\n');
        sb.append(parameter);
        sb.append('\n');
        sb.append(isotope);
        sb.append('\n');
        sb.append(column);
        return sb.toString();
    }
}
