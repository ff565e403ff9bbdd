/*
 * Top-level tree node bound to one PlotOrigin, which gives its display text and is the key
 * SelectionTreeModel matches with equals; the availability flag goes to the check-box superclass.
 */
package org.brametro.sens.app.gui;

import org.brametro.handbook.app.gui.CheckBoxExpandableTreeNode;
import org.brametro.sens.domain.PlotOrigin;

public class SelectionTreeNodeOrigin<ID extends Comparable<ID>> extends CheckBoxExpandableTreeNode
{
	private final PlotOrigin<ID> plotOrigin;
	
	public SelectionTreeNodeOrigin(PlotOrigin<ID> plotOrigin,boolean dataFileAvailable)
	{
		super(false,dataFileAvailable);
		this.plotOrigin = plotOrigin;
	}
	public PlotOrigin<ID> getPlotOrigin()
	{
		return plotOrigin;
	}
	
	@Override
	public String toString()
	{
		return plotOrigin.toString();
	}
}
