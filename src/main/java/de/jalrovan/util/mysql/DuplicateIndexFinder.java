package de.jalrovan.util.mysql;

import de.jalrovan.util.mysql.index.AnalysisProgressMonitor;
import de.jalrovan.util.mysql.index.IndexDescriptor;
import de.jalrovan.util.mysql.index.IndexDescriptorProvider;
import de.jalrovan.util.mysql.index.IndexDescriptorProviderFactory;
import de.jalrovan.util.mysql.index.UnknownDatabaseException;
import de.jalrovan.util.mysql.render.TextOutputRenderer;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Connects to a MySQL database, lets the matching
 * {@link IndexDescriptorProvider} read its indexes and fills an
 * {@link AnalysisModel} with the indexes that other indexes obsolete and the
 * indexes that hold a field more than once.
 */
public class DuplicateIndexFinder implements Runnable {
	private String host;
	private int port;
	private String user;
	private String password;
	private String database;
	private boolean analyzeSize;
	private IndexDescriptorProvider provider;
	private AnalysisModel model;

	public DuplicateIndexFinder(String aHost, int aPort, String aUser,
			String aPassword, String aDatabase, boolean doAnalyzeSize) {
		host = aHost;
		port = aPort;
		user = aUser;
		password = aPassword;
		database = aDatabase;
		analyzeSize = doAnalyzeSize;
	}

	/**
	 * Connects to the database and creates the provider and the (empty) model.
	 */
	public void init() throws FileNotFoundException, ClassNotFoundException,
			SQLException {
		Class.forName("com.mysql.jdbc.Driver");
		Connection tConnection = DriverManager.getConnection("jdbc:mysql://"
				+ host + ":" + port + "/" + database, user, password);
		try {
			provider = IndexDescriptorProviderFactory.getProviderFor(tConnection);
		} catch (UnknownDatabaseException e) {
			tConnection.close();
			throw new SQLException(e.getMessage(), e);
		}
		provider.setAnalyzeSize(analyzeSize);
		model = new AnalysisModel(database);
	}

	public void addProgressMonitor(AnalysisProgressMonitor aMonitor) {
		provider.addProgressMonitor(aMonitor);
	}

	public AnalysisModel getAnalysisModel() {
		return model;
	}

	/**
	 * Performs the analysis and notifies the model's listeners when done.
	 */
	public void run() {
		SizeTuple tDatabaseSize = new SizeTuple();
		for (Map.Entry<Table, List<IndexDescriptor>> tEntry : provider
				.getTablesWithIndices().entrySet()) {
			Table tTable = tEntry.getKey();
			List<IndexDescriptor> tIndices = tEntry.getValue();
			model.addTable(tTable);
			for (int i = 0; i < tIndices.size(); ++i) {
				IndexDescriptor tObsoleter = tIndices.get(i);
				for (int j = 0; j < tIndices.size(); ++j) {
					IndexDescriptor tCandidate = tIndices.get(j);
					/* of two indexes with the same fields only the first one stays */
					if (tObsoleter.obsoletes(tCandidate)
							&& !(j < i && tCandidate.obsoletes(tObsoleter)))
						model.addObsoletion(new Obsoletion(tObsoleter, tCandidate));
				}
				Set<String> tDuplicateFields = tObsoleter.getDuplicateFields();
				if (!tDuplicateFields.isEmpty())
					model.addFieldDuplication(tTable, new FieldDuplication(
							tObsoleter, tDuplicateFields));
			}
			SizeTuple tSize = tTable.getSize();
			tDatabaseSize.setNumrows(tDatabaseSize.getNumrows() + tSize.getNumrows());
			tDatabaseSize.setData(tDatabaseSize.getData() + tSize.getData());
			tDatabaseSize.setIndex(tDatabaseSize.getIndex() + tSize.getIndex());
		}
		if (analyzeSize)
			model.setDatabaseSize(tDatabaseSize);
		model.notifyListeners(ModelChangedEvent.EventType.modelChanged);
	}

	/**
	 * Prints the analysis of a database and the statements that drop the
	 * obsolete indexes.
	 * 
	 * @param args
	 *            host port user password database
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 5) {
			System.err.println("Usage: DuplicateIndexFinder host port user password database");
			System.exit(1);
		}
		DuplicateIndexFinder tFinder = new DuplicateIndexFinder(args[0],
				Integer.valueOf(args[1]), args[2], args[3], args[4], true);
		tFinder.init();
		tFinder.run();
		TextOutputRenderer tRenderer = new TextOutputRenderer(new PrintWriter(System.out, true));
		tRenderer.renderModel(tFinder.getAnalysisModel());
		tRenderer.renderAlterTable(tFinder.getAnalysisModel());
	}
}
