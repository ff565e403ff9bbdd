/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app.gui;

/**
 * {@link CheckBoxTreeNode} whose children are added when it is first expanded; the expanded flag
 * records that they were. New nodes are not expanded.
 */
public class CheckBoxExpandableTreeNode extends CheckBoxTreeNode {

	private static final long serialVersionUID = 1L;

	private boolean expanded;

	/**
	 * @param selectable whether the node has a check box
	 * @param allowsChildren whether the node can have children
	 */
	public CheckBoxExpandableTreeNode(boolean selectable, boolean allowsChildren) {
		super(selectable, allowsChildren);
	}

	/**
	 * @return true once the node's children have been added
	 */
	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
