/*
 * Working replacement of the maker's own library (not served by any registry),
 * written from its callers in this project.
 */
package org.brametro.handbook.app.gui;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node with a check box state: whether it can be selected, whether it is selected and whether
 * it is enabled. New nodes are enabled and not selected.
 */
public class CheckBoxTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final boolean selectable;

	private boolean selected;

	private boolean enabled = true;

	/**
	 * @param selectable whether the node has a check box
	 * @param allowsChildren whether the node can have children
	 */
	public CheckBoxTreeNode(boolean selectable, boolean allowsChildren) {
		super(null, allowsChildren);
		this.selectable = selectable;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return true if this node or one of its descendants is selected
	 */
	public boolean isSelectedOrHasChildSelected() {
		if (selected) {
			return true;
		}
		for (int i = 0; i < getChildCount(); i++) {
			final Object child = getChildAt(i);
			if (child instanceof CheckBoxTreeNode && ((CheckBoxTreeNode) child).isSelectedOrHasChildSelected()) {
				return true;
			}
		}
		return false;
	}
}
