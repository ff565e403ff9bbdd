package org.brametro.sens.domain.sensitivity;

import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotPath;

/**
 * Identifier of a {@link SensitivityPlot}. Ids are ordered by path, then by the sort order of
 * their concrete type (ABBN, TSUNAMI 1D, TSUNAMI 3D, SG33, binary); each subclass then breaks
 * ties with its own fields, starting from {@link #compareToImpl}.
 */
public abstract class SensitivityPlotId<PLOTPATH extends PlotPath> extends PlotId<PLOTPATH>
		implements Comparable<SensitivityPlotId<PLOTPATH>> {

	protected SensitivityPlotId(PLOTPATH plotPath) {
		super(plotPath);
	}

	/**
	 * @return the rank of the concrete id type, so ids of different types never tie
	 */
	protected abstract int getSortOrder();

	/**
	 * Compares the paths, then the sort orders. Zero means o has the same path and the same
	 * concrete type as this id.
	 */
	protected int compareToImpl(SensitivityPlotId<PLOTPATH> o) {
		int r = plotPath.compareTo(o.plotPath);
		if (r != 0)
			return r;
		return Integer.compare(getSortOrder(), o.getSortOrder());
	}
}
