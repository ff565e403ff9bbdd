/*
 * Sensitivity selection tree for user files only. It listens to its own change events and turns
 * check-box changes on data nodes into fireModelChanged calls. As a TreeWillExpandListener, it
 * fills an origin node just before it expands; a parse failure shows an error dialog and vetoes
 * the expansion, so the node stays collapsed. No case has data, and filling a case origin throws.
 */
package org.brametro.sens.app.gui;

import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.brametro.sens.app.gui.sensitivity.AbstractSensitivitySelectionTreeModel;
import org.brametro.sens.app.gui.sensitivity.SensitivitySelectionTreeNodeData;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.sensitivity.EFormat;
import org.brametro.sens.domain.sensitivity.ESensitivitiesSortOrder;
import org.brametro.sens.domain.sensitivity.SensitivityFormatException;
import org.brametro.sens.domain.sensitivity.SensitivityPlotPath;

public class SensitivitySelectionTreeModel extends AbstractSensitivitySelectionTreeModel<String, SensitivityPlotPath> implements
		TreeWillExpandListener
{
	private class EventHandler implements TreeModelListener
	{
		public void treeNodesChanged(TreeModelEvent e)
		{
			// The event path is the changed node's parent, so a count above 2 means the node lies
			// at least two levels below an origin node.
			if (e.getTreePath().getPathCount() > 2) // discard case & origin node selection
			{
				@SuppressWarnings("unchecked")
				SensitivitySelectionTreeNodeData<SensitivityPlotPath> dataNode = (SensitivitySelectionTreeNodeData<SensitivityPlotPath>) e
						.getChildren()[0];
				if (dataNode.getSensitivityPlotId() != null)
				{
					fireModelChanged(dataNode.getSensitivityPlotId(), dataNode.isSelected());
				}
			}
		}

		public void treeNodesInserted(TreeModelEvent e)
		{
		}

		public void treeNodesRemoved(TreeModelEvent e)
		{
		}

		public void treeStructureChanged(TreeModelEvent e)
		{
		}
	}

	private EventHandler eventHandler = new EventHandler();

	public SensitivitySelectionTreeModel(ESensitivitiesSortOrder sensitivitiesSortOrder)
	{
		super(sensitivitiesSortOrder);
		// Registered here so selection changes made through this model, unselectAll included,
		// reach the Listeners.
		addTreeModelListener(eventHandler);
	}
	
	@Override
	protected SensitivityPlotPath buildPathForUserFile(PlotOrigin<String> plotOrigin, EFormat sensitivitiesFormat)
	{
		return new SensitivityPlotPath(plotOrigin, sensitivitiesFormat);
	}

	@Override
	protected boolean isDataAvailableForCase(String dummy)
	{
		// only user files are handled, no case data is ever available
		return false;
	}

	public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException
	{
		// nothing
	}

	public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
	{
		try
		{
			// A count of 2 is root plus origin, so only expanding an origin node fills it; deeper
			// nodes expand with no extra work.
			switch (event.getPath().getPathCount())
			{
				case 2:
					expandOrigin(event);
					break;
				default:
					break;
			}
		}
		catch (SensitivityFormatException e)
		{
			JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			throw new ExpandVetoException(event);
		}
		catch (IOException e)
		{
			// toString puts the exception's class name in the dialog along with its message.
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
			throw new ExpandVetoException(event);
		}
	}

	@Override
	protected void fillOriginNodeCase(SelectionTreeNodeOrigin<String> originNode, String caseId)
	{
		// case nodes are not supported, only user files
		throw new IllegalStateException("Unexpected origin node : " + originNode.getPlotOrigin());
	}

}
