/*
 * Root node for SelectionTreeModel; it always displays the fixed label "Root", whatever user
 * object is later set on it.
 */
package org.brametro.sens.app.gui;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;

public class SelectionTreeNode extends CheckBoxTreeNode
{
	private final Object label;
	public SelectionTreeNode()
	{
		super(false,true);
		this.label = "Root";
	}
	@Override
	public String toString()
	{
		return String.valueOf(label);
	}
	@Override
	public void setUserObject(Object userObject)
	{
		super.setUserObject(userObject);
	}
}
