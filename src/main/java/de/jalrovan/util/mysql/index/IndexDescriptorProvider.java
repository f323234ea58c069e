package de.jalrovan.util.mysql.index;

import de.jalrovan.util.mysql.Table;

import java.util.List;
import java.util.Map;

/**
 * An interface for different MySQL versions to fetch information about tables
 * and the fields they have.
 * 
 * @see MySQL4IndexDescriptorProvider
 * @see MySQL5IndexDescriptorProvider
 */
public interface IndexDescriptorProvider {
	/**
	 * Returns a Map containing keys of all tables present and its values as
	 * {@link List}s containing the indices for each table. For every single
	 * table the result is obtained by parsing the mysql table status and
	 * showing its index information.
	 * 
	 * @return All tables with their associated indices
	 */
	public Map<Table, List<IndexDescriptor>> getTablesWithIndices();

	/**
	 * Indicates to the {@link AbstractMySQLIndexDescriptorProvider} that it
	 * perform a calculation of the field size of each field descriptor it
	 * creates.
	 * 
	 * <p>
	 * 
	 * <strong>Keep in mind</strong> that this might slow down the {@link IndexDescriptor}
	 * retrieval operation because an additional SQL query is performed over the
	 * {@link IndexDescriptorProvider}'s database connection for each field.
	 * 
	 * @param aBoolean
	 *            the analyzeSize to set
	 */
	public void setAnalyzeSize(boolean aBoolean);

	/**
	 * Adds a {@link AnalysisProgressMonitor} to the current {@link IndexDescriptorProvider}.
	 * The {@link IndexDescriptorProvider} will then inform all registered progress monitors
	 * about its progress during analysis.
	 * 
	 * @param monitor The {@link AnalysisProgressMonitor} to be added
	 */
	public void addProgressMonitor(AnalysisProgressMonitor monitor);

	/**
	 * Removes a {@link AnalysisProgressMonitor} from the current {@link IndexDescriptorProvider}.
	 * The {@link IndexDescriptorProvider} won't inform this monitor anymore when the analysis is
	 * running.
	 * @param monitor The {@link AnalysisProgressMonitor} to be removed
	 */
	public void removeProgressMonitor(AnalysisProgressMonitor monitor);
}
