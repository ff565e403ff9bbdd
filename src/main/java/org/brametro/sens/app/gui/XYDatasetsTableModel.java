package org.brametro.sens.app.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.Logger;
import org.jfree.data.xy.XYDataset;
import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotPath;

/**
 * TableModel based on a list of XYDatasets.
 * <p>
 * The table column are based on the list of PlotPath instances above all the XYDatasets
 * <p>
 * 
 * @param <PLOTPATH> the type used for describing the plots.
 */
@SuppressWarnings("serial")
public class XYDatasetsTableModel<PLOTPATH extends PlotPath> extends AbstractTableModel {

    /**
     * Columns are one E column followed by one column per series of each dataset, in plotIdsList
     * order. Rows are the distinct X values across all datasets.
     */
    private static final Logger logger = Logger.getLogger(XYDatasetsTableModel.class);

    /**
     * Held by reference and replaced wholesale by refreshXYDatasets. Every id in plotIdsList must
     * be a key here, since column lookups call getSeriesCount on the mapped dataset.
     */
    private Map<PlotId<PLOTPATH>, XYDataset> xyDatasetsMap = new HashMap<>();
    /**
     * Per plot id, one int[] per series, indexed by row, holding the series item index at that
     * row's X value, or -1 when the series has no point there.
     */
    private Map<PlotId<PLOTPATH>, List<int[]>> offsetsMap = new HashMap<>();

    /**
     * Fixes the column order, which the hash maps cannot provide.
     */
    private final List<PlotId<PLOTPATH>> plotIdsList = new ArrayList<>();
    /**
     * Sorted, distinct X values of all datasets; one table row each.
     */
    private double[] eValues = new double[] {};

    public void addXYDataset(PlotId<PLOTPATH> plotId, XYDataset xyDataset) {
        xyDatasetsMap.put(plotId, xyDataset);
        // The offsets of a dataset formerly added under this id do not fit the new one.
        offsetsMap.remove(plotId);

        // A repeated id replaces the dataset but keeps its column position.
        if (!plotIdsList.contains(plotId)) {
            plotIdsList.add(plotId);
        } else {
            logger.error("addXYDataset call more than once with plotId=" + plotId);
        }

        // Rows and offsets must be up to date before listeners re-query the structure.
        refreshEValues();
        fireTableStructureChanged();
    }

    public void removeXYDataset(PlotId<PLOTPATH> plotId) {
        XYDataset old = xyDatasetsMap.remove(plotId);
        boolean foundInList = plotIdsList.remove(plotId);

        boolean foundInMap = (old != null);
        // Logs only when the id was in neither the map nor the list; a hit in either one still
        // refreshes.
        if (!foundInMap && !foundInList) {
            logger.error("removeXYDataset : dataset [" + plotId + "] not found");
        } else {
            refreshEValues();
            fireTableStructureChanged();
        }
    }

    public void removeAllXYDatasets() {
        xyDatasetsMap.clear();
        offsetsMap.clear();
        plotIdsList.clear();
        refreshEValues();
        fireTableStructureChanged();
    }

    public void refreshXYDatasets(Map<PlotId<PLOTPATH>, XYDataset> map) {
        // plotIdsList is not touched, so the new map must contain every id already listed.
        xyDatasetsMap = map;
        // New datasets may order their X values otherwise, even on the same rows.
        offsetsMap = new HashMap<>();
        refreshEValues();
        fireTableStructureChanged();
    }

    /**
     * Gathers all the energies.
     * <p>
     * Then computes the offsets map : value -> index in the said value.
     */
    private void refreshEValues() {

        // compute the new E values
        SortedSet<Double> newEValuesSet = new TreeSet<Double>();
        // The TreeSet sorts and removes duplicate X values using Double ordering, so 0.0 and -0.0
        // become separate rows.
        for (XYDataset xyDataset : xyDatasetsMap.values()) {
            int nbSeries = xyDataset.getSeriesCount();
            for (int iSerie = 0; iSerie < nbSeries; iSerie++) {
                int nbItems = xyDataset.getItemCount(iSerie);
                for (int iItem = 0; iItem < nbItems; iItem++) {
                    double x = xyDataset.getX(iSerie, iItem).doubleValue();
                    newEValuesSet.add(x);
                }
            }
        }

        double[] newEValues = new double[newEValuesSet.size()];
        int iEValues = 0;
        for (double d : newEValuesSet) {
            newEValues[iEValues++] = d;
        }

        // Offsets store row indexes into eValues, so any change to the X values invalidates every
        // stored offset array.
        final boolean eValuesChanged = !Arrays.equals(eValues, newEValues);
        eValues = newEValues;
        if (eValuesChanged) {
            offsetsMap = new HashMap<>();
        }

        // for each xyDataset
        // list each serie with a matrix representing for each eValue the offset
        for (Map.Entry<PlotId<PLOTPATH>, XYDataset> entry : xyDatasetsMap.entrySet()) {
            PlotId<PLOTPATH> plotId = entry.getKey();
            // Ids already present keep their offsets; only new ids and new datasets are computed
            // unless the X values changed.
            if (offsetsMap.containsKey(plotId)) {
                continue;
            }

            XYDataset xyDataset = entry.getValue();
            int nbSeries = xyDataset.getSeriesCount();
            List<int[]> seriesOffsets = new ArrayList<>(nbSeries);
            for (int iSerie = 0; iSerie < nbSeries; iSerie++) {
                int nbItems = xyDataset.getItemCount(iSerie);
                // Example: eValues {1.0, 2.0, 5.0} and a series with X {2.0, 5.0} gives offsets
                // [-1, 0, 1].
                int[] offsets = new int[eValues.length];
                Arrays.fill(offsets, -1);
                for (int iItem = 0; iItem < nbItems; iItem++) {
                    double e = xyDataset.getX(iSerie, iItem).doubleValue();
                    // When a series repeats an X value, its last item wins that row.
                    offsets[getEValueIndex(e)] = iItem;
                }
                seriesOffsets.add(offsets);
            }
            offsetsMap.put(plotId, seriesOffsets);
        }
    }

    /**
     * Gets the index of the given energy in the energy values list.
     * 
     * @throws IllegalArgumentException if the energy value is unknown.
     */
    private int getEValueIndex(double e) {
        // Linear scan per lookup. Double.compare matches the TreeSet ordering, so every X
        // collected above is found.
        for (int i = 0; i < eValues.length; i++) {
            if (Double.compare(eValues[i], e) == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("Unexpected E value : " + e);
    }

    /**
     * Get the PlotId correpsonding to the column index.
     * <p>
     * Does not take into account the E column.
     * 
     * @throws IllegalArgumentException if such columnIndex is not found.
     */
    private PlotId<PLOTPATH> getColumnPlotId(int columnIndex) {
        int iColumn = 0;
        for (PlotId<PLOTPATH> plotId : plotIdsList) {
            XYDataset xyDataset = xyDatasetsMap.get(plotId);
            // Columns are counted cumulatively. Example: series counts 2 and 3 map indexes 0-1 to
            // the first id and 2-4 to the second.
            iColumn += xyDataset.getSeriesCount();
            if (iColumn > columnIndex) {
                return plotId;
            }
        }
        throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    /**
     * Get the serie index for the column index.
     * <p>
     * Does not take into account the E column.
     * 
     * @throws IllegalArgumentException if such columnIndex is not found.
     */
    private int getColumnSerieIndex(int columnIndex) {
        int iColumn = 0;
        for (PlotId<PLOTPATH> plotId : plotIdsList) {
            XYDataset xyDataset = xyDatasetsMap.get(plotId);
            iColumn += xyDataset.getSeriesCount();
            if (iColumn > columnIndex) {
                // Counts from the end of the block, so series appear reversed. Example: counts 2
                // and 3, columnIndex 2 gives 5-2-1=2, and columnIndex 4 gives 0.
                return iColumn - columnIndex - 1;
            }
        }
        throw new IllegalArgumentException("Unexpected columnIndex : " + columnIndex);
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "E (eV)";
        }

        // Subtracting 1 skips the E column, since the lookup helpers count only series columns.
        PlotId<PLOTPATH> plotId = getColumnPlotId(columnIndex - 1);
        return plotId.toMultiLineString();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Double.class;
    }

    @Override
    public int getColumnCount() {
        int nbColumn = 0;
        for (PlotId<PLOTPATH> plotId : plotIdsList) {
            XYDataset xyDataset = xyDatasetsMap.get(plotId);
            nbColumn += xyDataset.getSeriesCount();
        }
        // Plus one for the E column.
        return nbColumn + 1;
    }

    @Override
    public int getRowCount() {
        return eValues.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return new Double(eValues[rowIndex]);
        }

        PlotId<PLOTPATH> plotId = getColumnPlotId(columnIndex - 1);
        int iSerie = getColumnSerieIndex(columnIndex - 1);

        XYDataset xyDataset = xyDatasetsMap.get(plotId);
        int[] itemOffsets = offsetsMap.get(plotId).get(iSerie);
        int offset = itemOffsets[rowIndex];

        // Rows where this series has no point are shown as empty cells.
        if (offset >= 0) {
            double val = xyDataset.getYValue(iSerie, itemOffsets[rowIndex]);
            return new Double(val);
        }

        return null;
    }

}
