/*
 * Tree node holding an Obsoletion and labeling it as which index obsoletes which, adding the
 * estimated saving when known.
 */
package de.jalrovan.util.mysql.gui;

import de.jalrovan.util.mysql.Obsoletion;
import de.jalrovan.util.mysql.render.SizeUtil;

import javax.swing.tree.DefaultMutableTreeNode;

public class ObsoletionTreeNode extends DefaultMutableTreeNode
{

	private static final long serialVersionUID = 1045024274841035879L;

	public ObsoletionTreeNode(Obsoletion anObsoletion, boolean doAllowChildren)
	{
		super(anObsoletion, doAllowChildren);
	}

	@Override
	public String toString()
	{
		Obsoletion tObsoletion = (Obsoletion) this.getUserObject();
		if (null == tObsoletion) return null;
		StringBuilder tBuilder = new StringBuilder();
		tBuilder.append(tObsoletion.getObsoleter().getName());
		tBuilder.append(" obsoletes ");
		tBuilder.append(tObsoletion.getObsoleted().getName());
		// -1 marks an unknown size, giving just idx_ab obsoletes idx_a; any other value appends
		// the formatted size in parentheses.
		if (tObsoletion.getObsoleted().getEstimatedSize() != -1L)
			tBuilder.append(" (saves approx. " + SizeUtil.format(tObsoletion.getObsoleted().getEstimatedSize()) + ")");
		return tBuilder.toString();
	}

}
