/*
 * Keeps a Swing tree whose root's direct children are origin nodes, one per case id or user file,
 * and reads or clears the check boxes below them. fillTree reconciles the case nodes with a new id
 * set, and addUserFileNode puts user-file nodes in front. Each structural edit fires the matching
 * DefaultTreeModel event so views stay in step. currentCaseIds records which case ids have nodes.
 * Subclasses decide per case whether data exists and report plot selections to registered
 * Listeners through fireModelChanged.
 */
package org.brametro.sens.app.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.tree.DefaultTreeModel;

import org.apache.log4j.Logger;
import org.brametro.handbook.app.gui.CheckBoxTreeNode;
import org.brametro.sens.domain.PlotId;
import org.brametro.sens.domain.PlotOrigin;
import org.brametro.sens.domain.PlotPath;

public abstract class SelectionTreeModel<ID extends Comparable<ID>, PLOTPATH extends PlotPath> extends DefaultTreeModel
{
	private static final Logger logger = Logger.getLogger(SelectionTreeModel.class);
	private List<Listener<PLOTPATH>> myListeners = new ArrayList<>();
	/**
	 * Sorted ids of the case nodes under the root; user-file nodes added by addUserFileNode are
	 * never recorded here, so fillTree never removes them.
	 */
	protected SortedSet<ID> currentCaseIds = new TreeSet<ID>();

	public SelectionTreeModel()
	{
		super(new SelectionTreeNode(), true);
	}

	/**
	 * An existing id stays if it is still wanted or anything under its node is selected; otherwise
	 * its node is removed. Wanted ids without a node are appended in sorted order, with one
	 * insertion event. Example: current {A,B,C}, caseIds {B,D}, only C selected: A is removed, B
	 * and C stay, D is appended, and currentCaseIds ends as {B,C,D}.
	 */
	public void fillTree(Set<ID> caseIds)
	{
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		SortedSet<ID> caseIdsToKeep = new TreeSet<ID>();
		for (ID id : currentCaseIds)
		{
			PlotOrigin<ID> po = new PlotOrigin<ID>(id);
			if (caseIds.contains(id)) // keep the node, no need to add it again
			{
				caseIdsToKeep.add(id);
			}
			else if (isNodeSelectedOrChildSelected(po)) // keep the node, it has at least one selected child
			{
				caseIdsToKeep.add(id);
			}
			else
			{
				removeNode(new PlotOrigin<ID>(id)); // remove the node
			}
		}

		SortedSet<ID> caseIdsToAdd = new TreeSet<ID>();
		for (ID id : caseIds)
		{
			if (!currentCaseIds.contains(id))
			{
				caseIdsToAdd.add(id);
			}
		}

		currentCaseIds = new TreeSet<ID>(caseIdsToAdd);
		int childIndices[] = new int[caseIdsToAdd.size()];
		Object children[] = new Object[caseIdsToAdd.size()];
		int i = 0;
		long t0 = System.currentTimeMillis();
		for (ID id : caseIdsToAdd)
		{
			PlotOrigin<ID> newPlotOrigin = new PlotOrigin<ID>(id);
			boolean dataFileAvailable = isDataAvailableForCase(id);
			SelectionTreeNodeOrigin<ID> caseNode = new SelectionTreeNodeOrigin<ID>(newPlotOrigin, dataFileAvailable);
			// The child count before the add is the position the appended node takes, as the
			// insertion event needs; user-file nodes in front are counted too.
			childIndices[i] = rootNode.getChildCount();
			children[i] = caseNode;
			i++;
			rootNode.add(caseNode);
			currentCaseIds.add(id);
		}
		logger.debug("checking existence of files = " + (System.currentTimeMillis() - t0) + "ms");
		fireTreeNodesInserted(rootNode, new Object[]
		{rootNode}, childIndices, children);
		currentCaseIds.addAll(caseIdsToKeep);
	}

	/**
	 * Adds a node for a user file as the first child of the root node.
	 */
	public void addUserFileNode(PlotOrigin<ID> plotOrigin)
	{
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();

		SelectionTreeNodeOrigin<ID> fileNode = new SelectionTreeNodeOrigin<ID>(plotOrigin, true);
		// Index 0 shifts every existing root child, case nodes included, one place down.
		rootNode.insert(fileNode, 0);
		fireTreeNodesInserted(rootNode, new Object[]
		{rootNode}, new int[]
		{0}, new Object[]
		{fileNode});
	}

	/**
	 * @return true if the given PlotOrigin is already in the model
	 */
	public boolean isNodePresent(PlotOrigin<ID> plotOrigin)
	{
		// Only the root's direct children are scanned, compared with equals; every root child is
		// cast to SelectionTreeNodeOrigin, so any other child type throws ClassCastException.
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for (int i = 0; i < nbNodes; i++)
		{
			@SuppressWarnings("unchecked")
			SelectionTreeNodeOrigin<ID> child = (SelectionTreeNodeOrigin<ID>) rootNode.getChildAt(i);
			PlotOrigin<ID> po = child.getPlotOrigin();
			if (po.equals(plotOrigin))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the node corresponding to the given PlotOrigin is present in the model and is
	 *         selected or has at least one child selected.
	 */
	public boolean isNodeSelectedOrChildSelected(PlotOrigin<ID> plotOrigin)
	{
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for (int i = 0; i < nbNodes; i++)
		{
			@SuppressWarnings("unchecked")
			SelectionTreeNodeOrigin<ID> child = (SelectionTreeNodeOrigin<ID>) rootNode.getChildAt(i);
			PlotOrigin<ID> po = child.getPlotOrigin();
			if (po.equals(plotOrigin))
			{
				return child.isSelectedOrHasChildSelected();
			}
		}
		return false;
	}

	/**
	 * Removes the first root child whose origin equals plotOrigin and reports it at the index it
	 * had; if none matches, nothing happens.
	 */
	private void removeNode(PlotOrigin<ID> plotOrigin)
	{
		CheckBoxTreeNode rootNode = (CheckBoxTreeNode) getRoot();
		int nbNodes = rootNode.getChildCount();
		for (int i = 0; i < nbNodes; i++)
		{
			@SuppressWarnings("unchecked")
			SelectionTreeNodeOrigin<ID> child = (SelectionTreeNodeOrigin<ID>) rootNode.getChildAt(i);
			PlotOrigin<ID> po = child.getPlotOrigin();
			if (po.equals(plotOrigin))
			{
				rootNode.remove(i);
				fireTreeNodesRemoved(rootNode, new Object[]
				{rootNode}, new int[]
				{i}, new Object[]
				{child});
				return;
			}
		}

	}

	/**
	 * @param caseId
	 * @return true if a data file is available for the given caseId
	 */
	protected abstract boolean isDataAvailableForCase(ID caseId);

	public void addListener(Listener<PLOTPATH> listener)
	{
		myListeners.add(listener);
	}

	public void removeListener(Listener<PLOTPATH> listener)
	{
		myListeners.remove(listener);
	}

	/**
	 * Listeners are called in registration order; a listener added twice is called twice.
	 */
	protected void fireModelChanged(PlotId<PLOTPATH> plotId, boolean selected)
	{
		for (Listener<PLOTPATH> listener : myListeners)
		{
			listener.modelChanged(plotId, selected);
		}
	}

	/**
	 * Collects selected check-box nodes depth-first, each parent before its children; the root
	 * itself is never tested.
	 */
	public List<CheckBoxTreeNode> getSelectedCheckBoxTreeNodes()
	{
		List<CheckBoxTreeNode> result = new ArrayList<CheckBoxTreeNode>();

		int nbRootChildren = getChildCount(getRoot());
		for (int i = 0; i < nbRootChildren; i++)
		{
			Object node = getChild(getRoot(), i);
			if (node instanceof CheckBoxTreeNode)
			{
				result.addAll(getSelectedCheckBoxTreeNodes((CheckBoxTreeNode) node));
			}
		}

		return result;
	}

	private List<CheckBoxTreeNode> getSelectedCheckBoxTreeNodes(CheckBoxTreeNode checkBoxTreeNode)
	{
		List<CheckBoxTreeNode> result = new ArrayList<CheckBoxTreeNode>();

		if (checkBoxTreeNode.isSelected())
		{
			result.add(checkBoxTreeNode);
		}

		int nbChildren = getChildCount(checkBoxTreeNode);
		for (int i = 0; i < nbChildren; i++)
		{
			Object child = getChild(checkBoxTreeNode, i);
			if (child instanceof CheckBoxTreeNode)
			{
				result.addAll(getSelectedCheckBoxTreeNodes((CheckBoxTreeNode) child));
			}
		}

		return result;
	}

	public void unselectAll()
	{
		unselectAll(getRoot());
	}

	/**
	 * Clears every selectable, selected check-box node below parentNode, firing one change event
	 * per node with its parent's path and its index there. Recursion goes into every child, check
	 * box or not, and parentNode itself is left unchanged.
	 */
	public void unselectAll(Object parentNode)
	{
		int nbChildren = getChildCount(parentNode);
		for (int i = 0; i < nbChildren; i++)
		{
			Object child = getChild(parentNode, i);
			if (child instanceof CheckBoxTreeNode)
			{
				CheckBoxTreeNode node = (CheckBoxTreeNode) child;
				if (node.isSelectable() && node.isSelected())
				{
					node.setSelected(false);
					fireTreeNodesChanged(this, getPathToRoot(node.getParent()), new int[]
					{i}, new Object[]
					{node});
				}
			}
			unselectAll(child);
		}
	}

	public interface Listener<PLOTPATH extends PlotPath>
	{
		void modelChanged(PlotId<PLOTPATH> plotId, boolean selected);
	}
}
