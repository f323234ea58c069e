package de.jalrovan.util.mysql;

/**
 * Classes which need to be informed when an {@link AnalysisModel} changes
 * implement this interface.
 *
 * @see AnalysisModel#addModelListener(ModelListener)
 */
public interface ModelListener {

	/**
	 * Called by the {@link AnalysisModel} when it has changed.
	 * 
	 * @param anEvent
	 *            Describes the change
	 */
	public void modelChanged(ModelChangedEvent anEvent);
}
