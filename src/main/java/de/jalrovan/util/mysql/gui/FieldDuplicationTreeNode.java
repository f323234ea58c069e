/*
 * Tree node holding a FieldDuplication as its user object and labeling itself with that object's
 * toString, or null when it has none.
 */
package de.jalrovan.util.mysql.gui;

import de.jalrovan.util.mysql.FieldDuplication;

import javax.swing.tree.DefaultMutableTreeNode;

public class FieldDuplicationTreeNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1045024274831035879L;

	public FieldDuplicationTreeNode(FieldDuplication aDuplication, boolean doAllowChildren)
	{
		super(aDuplication, doAllowChildren);
	}

	@Override
	public String toString()
	{
		FieldDuplication tDuplication = (FieldDuplication) this.getUserObject();
		if (null == tDuplication) return null;
		return tDuplication.toString();
	}
}
