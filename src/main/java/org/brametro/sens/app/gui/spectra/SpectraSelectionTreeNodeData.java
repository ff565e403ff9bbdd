/*
 * Check-box tree node carrying one spectra plot id; it exposes that id's plot path and column id,
 * and shows the column id as its text through toString.
 */
package org.brametro.sens.app.gui.spectra;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.domain.PlotPath;
import org.brametro.sens.domain.spectra.SpectraPlotId;

/**
 * Tree node data holding a spectra plot id.
 * 
 */
public class SpectraSelectionTreeNodeData<PLOTPATH extends PlotPath> extends CheckBoxTreeNode {

	private final SpectraPlotId<PLOTPATH> plotId;

	public SpectraSelectionTreeNodeData(SpectraPlotId<PLOTPATH> plotId) {
		super(true, false);
		this.plotId = plotId;
	}

	public SpectraPlotId<PLOTPATH> getPlotId() {
		return plotId;
	}

	public PLOTPATH getPlotPath() {
		return plotId.getPlotPath();
	}

	public String getColumnId() {
		return plotId.getColumnId();
	}

	@Override
	public String toString() {
		return getColumnId();
	}
}
