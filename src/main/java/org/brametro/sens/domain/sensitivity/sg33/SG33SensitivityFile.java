/*
 * Holds the sensitivity tables read from one SG33 file, each keyed by a parameter/isotope pair.
 * Each Table stores the group boundaries plus per-column, per-group sensitivities and relative
 * uncertainties, all indexed [column][group]. The parser builds tables and registers them through
 * addTable, which rejects a second table with an equal key. Callers list the distinct parameters,
 * isotopes and column names across all tables, fetch one table with getTable, and then read a
 * column by name.
 */
package org.brametro.sens.domain.sensitivity.sg33;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class SG33SensitivityFile {
    /**
     * Map key for a table. hashCode and equals dereference both fields, so parameter and isotope
     * must be non-null. Two ids are equal only when both strings match exactly, case included.
     */
    public static class TableId {
        private final String parameter;
        private final String isotope;

        public TableId(String parameter, String isotope) {
            this.parameter = parameter;
            this.isotope = isotope;
        }

        public String getParameter() {
            return parameter;
        }

        public String getIsotope() {
            return isotope;
        }

        @Override
        public int hashCode() {
            return parameter.hashCode() + 31 * isotope.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (!(obj instanceof TableId))
                return false;
            TableId other = (TableId) obj;
            return parameter.equals(other.parameter) && isotope.equals(other.isotope);
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // Renders as Table[parameter,isotope], the form that appears in the addTable and
            // getTable error messages.
            sb.append("Table[").append(parameter).append(',').append(isotope).append(']');
            return sb.toString();
        }
    }

    /** A sensitivity table. Sensitivity coefficients per group + folded. */
    public static class Table {
        private final TableId id;
        private final String[] columns;
        /**
         * Group boundaries. The parser fills one more entry than there are groups, so
         * groups.length is values[c].length + 1.
         */
        private final double[] groups;
        /** sensitivity[column][group] */
        private final double[][] values;
        /** relative uncertainty [column][group], ratio dValue[] = uncertainties[]*values[] */
        private final double[][] relativeUncertainties;

        /**
         * The arrays are stored as given and the getters return them as-is, so changes made
         * through them are seen by every holder of this table. values and relativeUncertainties
         * are expected to have one row per entry of columns.
         */
        public Table(TableId id, String[] columns, double[] groups, double[][] values, double[][] relativeUncertainties) {
            this.id = id;
            this.columns = columns;
            this.groups = groups;
            this.values = values;
            this.relativeUncertainties = relativeUncertainties;
        }

        public TableId getId() {
            return id;
        }

        public String[] getColumns() {
            return columns;
        }

        public double[] getGroups() {
            return groups;
        }

        public double[][] getValues() {
            return values;
        }

        public double[][] getRelativeUncertainties() {
            return relativeUncertainties;
        }

        /**
         * Linear search by exact name that returns the first match. Both column accessors go
         * through it, so an unknown name raises IllegalArgumentException instead of returning
         * null.
         */
        private int findColumn(String column) {
            for (int i = 0; i < columns.length; ++i) {
                if (columns[i].equals(column))
                    return i;
            }
            throw new IllegalArgumentException("Column [" + column + "] not found");
        }

        /** @return the sensitivities for one column */
        public double[] getSensitivities(String column) {
            return values[findColumn(column)];
        }

        /** @return the uncertainties corresponding to the sensitivities. dValue=uncertainties*values */
        public double[] getRelativeUncertainties(String column) {
            return relativeUncertainties[findColumn(column)];
        }

        /** @return true if all sensitivities of a column are equal to zero */
        public boolean isZero(String column) {
            double[] sens = getSensitivities(column);
            for (int i = 0; i < sens.length; ++i) {
                // Any nonzero entry, NaN included, makes the column non-zero. An empty column
                // counts as zero.
                if (sens[i] != 0. && sens[i] != -0.)
                    return false;
            }
            return true;
        }


    }

    /**
     * HashMap has no ordering, so the listing methods below sort their results through a TreeSet.
     */
    private final Map<TableId, Table> tables = new HashMap<>();

    /**
     * Add a table.
     *
     * @throws IllegalArgumentException if a table associated with the same TableId already exists
     */
    public void addTable(Table t) {
        // The duplicate check runs before put, so an existing table is never replaced.
        if (tables.containsKey(t.getId()))
            throw new IllegalArgumentException("Table " + t.getId() + " already present");
        tables.put(t.getId(), t);
    }

    public SortedSet<String> getParameters() {
        SortedSet<String> result = new TreeSet<>();
        // Returns the distinct parameters across all tables in natural string order. The set is
        // empty when no table was added, which the parser uses to detect an input that produced
        // nothing.
        for (TableId id : tables.keySet()) {
            result.add(id.getParameter());
        }
        return result;
    }

    public SortedSet<String> getIsotopes() {
        SortedSet<String> result = new TreeSet<>();
        for (TableId id : tables.keySet()) {
            result.add(id.getIsotope());
        }
        return result;
    }

    /**
     * Keeps only isotopes of tables whose parameter equals the argument. A null parameter throws
     * NullPointerException, and an unknown one gives an empty set.
     */
    public SortedSet<String> getIsotopeNames(String parameter) {
        SortedSet<String> result = new TreeSet<>();
        for (TableId id : tables.keySet()) {
            if (parameter.equals(id.getParameter())) {
                result.add(id.getIsotope());
            }
        }
        return result;
    }

    /**
     * Union of column names over every table, so a name shared by several tables appears once.
     */
    public SortedSet<String> getColumns() {
        SortedSet<String> result = new TreeSet<>();
        for (Table table : tables.values()) {
            for (String col : table.getColumns()) {
                result.add(col);
            }
        }
        return result;
    }

    public Table getTable(String parameter, String isotopeName) {
        // A fresh id works as a lookup key because TableId compares by value. A missing pair
        // throws rather than returning null.
        TableId id = new TableId(parameter, isotopeName);
        Table t = tables.get(id);
        if (t == null)
            throw new IllegalArgumentException("Table " + id + " not found");
        return t;
    }

}
