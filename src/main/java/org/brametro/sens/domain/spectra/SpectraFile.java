/*
 * Holds a spectrum table: an ordered list of groups, each with an upper energy value and one
 * double per column, plus the column names whose list positions index those doubles. Callers read
 * one column out as a per-group array, and the group energies as a bounds array one entry longer.
 */
package org.brametro.sens.domain.spectra;

import java.util.List;

public class SpectraFile {
    private final List<String> columnIds;
    private final List<Group> groups;
    
    public static class Group {
        private int groupNumber;
        private double eUp;
        private double[] columns;
        
        public Group(int groupNumber, double eUp, int nbColumns) {
            this.groupNumber = groupNumber;
            this.eUp = eUp;
            // Values start at zero; the index is the column's position in columnIds, and an index
            // outside nbColumns throws ArrayIndexOutOfBoundsException.
            this.columns = new double[nbColumns];
        }
        
        public int getGroupNumber() {
            return groupNumber;
        }
        
        public double getEUp() {
            return eUp;
        }
        
        public void setColumnValue(int iColumn, double value) {
            columns[iColumn] = value;
        }
        
        public double getColumnValue(int iColumn) {
            return columns[iColumn];
        }
        
    }
    
    public SpectraFile(List<String> columnIds, List<Group> groups) {
        this.columnIds = columnIds;
        this.groups = groups;
    }
    
    public List<String> getColumnIds() {
        return columnIds;
    }
    
    public List<Group> getGroups() {
        return groups;
    }
    
    public double[] getBounds() {
        double[] result = new double[groups.size() + 1];
        int i = 0;
        for(Group group : groups) {
            result[i] = group.getEUp();
            i++;
        }
        // The groups' values come in list order, then a fixed final entry of 1e-5, so 3 groups
        // give 4 values and no groups gives just [1e-5].
        result[result.length-1] = 1e-5;
        return result;
    }
    
    public double[] getSpectraDataColumn(String columnId) {
        double [] result = new double[groups.size()];
        // indexOf matches by equals and takes the first equal id; an unknown id throws before any
        // values are read.
        int iColumn = columnIds.indexOf(columnId);
        if(iColumn<0) throw new IllegalArgumentException("No column [" + columnId + "] in this SpectraFile");
        int i = 0;
        for(Group group : groups) {
            result[i++] = group.getColumnValue(iColumn);
        }
        return result;
    }
    
    /**
     * True only when every value is exactly zero, which includes a file with no groups; an unknown
     * column throws as in getSpectraDataColumn.
     */
    public boolean isEmpty(String columnId) {
        double[] ys = getSpectraDataColumn(columnId);
        for(int i=0;i<ys.length;i++) {
            if(ys[i]!=0) return false;
        }
        return true;
    }
}
