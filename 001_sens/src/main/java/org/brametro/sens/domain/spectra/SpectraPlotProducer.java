package org.brametro.sens.domain.spectra;

import org.jfree.data.xy.XYDataset;
import org.brametro.sens.app.gui.spectra.SpectraXYDataset;
import org.brametro.sens.domain.EnergyGroups;
import org.brametro.sens.domain.GroupCalculations;
import org.brametro.sens.domain.PlotProducer;

/**
 * Produces one plot series from a single spectra column, selected by plotId.
 */
public class SpectraPlotProducer implements PlotProducer
{
    private final SpectraPlotId<?> plotId;
    private final SpectraFile spectraFile;
    
    public SpectraPlotProducer(SpectraPlotId<?> plotId, SpectraFile spectraFile)
    {
        this.plotId=plotId;
        this.spectraFile=spectraFile;
    }

    @Override
    public XYDataset getPlot(EnergyGroups energyGroups, Representation representation, Normalization normalization)
    {
        // The file's bounds and the chosen column go through GroupCalculations with the requested
        // groups, representation and normalization.
        double[] xs=spectraFile.getBounds();
        double[] ys=spectraFile.getSpectraDataColumn(plotId.getColumnId());
        
        GroupCalculations.GroupData gd=GroupCalculations.computeGroupData(xs, ys, energyGroups, representation, normalization);
        
        return new SpectraXYDataset(plotId, gd.getXs(), gd.getYs());
    }

 }
