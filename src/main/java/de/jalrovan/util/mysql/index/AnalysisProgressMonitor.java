package de.jalrovan.util.mysql.index;

/**
 * Classes which need to be informed on the analysis progress of an
 * {@link IndexDescriptorProvider} usually implement this interface.
 * 
 * This is another example of the observer pattern. The {@link IndexDescriptorProvider}
 * calls the {@link #progress(String)} method of listeners when the analysis progress
 * has proceeded.
 * 
 * @see IndexDescriptorProvider#addProgressMonitor(AnalysisProgressMonitor)
 * @see IndexDescriptorProvider#removeProgressMonitor(AnalysisProgressMonitor)
 * @see AbstractMySQLIndexDescriptorProvider#notifyListeners(String)
 */
public interface AnalysisProgressMonitor {

	/**
	 * Will be called by an {@link IndexDescriptorProvider} to indicate the progress
	 * of an index analysis.
	 * @param message Description of the current analysis step
	 */
	public void progress(String message);
}
