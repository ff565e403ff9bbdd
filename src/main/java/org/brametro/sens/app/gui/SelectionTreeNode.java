package org.brametro.sens.app.gui;

import org.brametro.handbook.app.gui.CheckBoxTreeNode;

/**
 * The label is always "Root", because toString reads a final field and not the user object.
 */
public class SelectionTreeNode extends CheckBoxTreeNode
{
	private final Object myObject;
	public SelectionTreeNode()
	{
		super(false,true);
		this.myObject = "Root";
	}
	@Override
	public String toString()
	{
		return String.valueOf(myObject);
	}
	@Override
	public void setUserObject(Object userObject)
	{
		super.setUserObject(userObject);
	}
}
