package de.jalrovan.util.mysql.index;

import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.enums.TableType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An abstract layer between a {@link IndexDescriptorProvider} and the
 * version specific MySQL implementations.
 * 
 * This class provides methods which are the same or at least similar for most
 * MySQL versions. Therefore they have only have to be implemented once and not
 * again and again.
 * 
 * @see IndexDescriptorProvider
 * @see IndexDescriptorProviderFactory
 */
public abstract class AbstractMySQLIndexDescriptorProvider implements
		IndexDescriptorProvider {
	protected Connection connection;
	protected Set<AnalysisProgressMonitor> progressMonitors = new HashSet<AnalysisProgressMonitor>();
	protected boolean doAnalyzeSize;
	private Map<FieldDescriptor, BigInteger> sizeCache = new HashMap<FieldDescriptor, BigInteger>();

	/**
	 * Override the finalize method from {@link Object} because we should close
	 * the DB connection when the {@link IndexDescriptorProvider} is not used
	 * anymore.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Determines which type of table was encountered. Is different only for
	 * InnoDB and MyISAM tables at the moment.
	 * 
	 * @param engineName
	 *            Name of engine
	 * @return The correct {@link TableType}
	 */
	protected TableType determineTableType(String engineName) {
		TableType tTableType;
		if ("InnoDB".equals(engineName)) {
			tTableType = TableType.InnoDB;
		} else if ("MyISAM".equals(engineName)) {
			tTableType = TableType.MyISAM;
		} else {
			tTableType = TableType.Unknown;
		}
		return tTableType;
	}

	@Override
	public void addProgressMonitor(AnalysisProgressMonitor monitor) {
		progressMonitors.add(monitor);
	}

	@Override
	public void removeProgressMonitor(AnalysisProgressMonitor monitor) {
		progressMonitors.remove(monitor);
	}

	/**
	 * Calls the {@link AnalysisProgressMonitor#progress(String)} method for all
	 * registered progress monitors. The analysis part which calls this method
	 * must be the implementing class of this abstract class.
	 * 
	 * @param message
	 *            The message to be pushed to the listeners
	 */
	protected void notifyListeners(String message) {
		for (AnalysisProgressMonitor tMonitor : progressMonitors) {
			tMonitor.progress(message);
		}
	}

	/**
	 * Analyze the field size of a {@link FieldDescriptor} by using the
	 * connection passed to this class.
	 * 
	 * <p>
	 * 
	 * This method also keeps a cache of the FieldDescriptors sizes. If the
	 * field of the given {@link FieldDescriptor} has not yet been analyzed,
	 * this method queries the table, notifies the listeners and stores the
	 * result in the cache. If the field has already been analyzed the size is
	 * obtained from the cache and directly passed to the field. Nothing is done
	 * when size analysis is switched off.
	 * 
	 * @param aDescriptor
	 *            The {@link FieldDescriptor} which represents a field whose
	 *            avg. size should be determined
	 * @param table
	 *            The table to which the field descriptor belongs
	 * @throws SQLException
	 */
	protected void fillAvgColumnSize(Table table, FieldDescriptor aDescriptor)
			throws SQLException {
		if (!doAnalyzeSize)  // nothing to do if size analysis is switched off
			return;

		if (sizeCache.containsKey(aDescriptor)) {
			aDescriptor.setAvgLength(sizeCache.get(aDescriptor).intValue());
			return;
		}

		/* Perform the analysis */
		PreparedStatement tSizeStatement = null;
		String tPrepStatement = MessageFormat
				.format("SELECT AVG(LENGTH({0})) avglen FROM {1}",
						aDescriptor.getEscapedName(), table.getEscapedName());
		String tListenerMessage = MessageFormat.format(
				"Analyzing field size of {0} in {1}...", aDescriptor.getName(),
				table.getName());
		tSizeStatement = connection.prepareStatement(tPrepStatement);
		notifyListeners(tListenerMessage);
		if (tSizeStatement.execute()) {
			/* Result should be a single row with a single column */
			ResultSet tResultSet = tSizeStatement.getResultSet();
			if (tResultSet.next()) {
				/*
				 * As the avg() function can also result in long values
				 * (instead of doubles or BigDecimals) the result must be read
				 * into a string
				 */
				String tAvgLenString = tResultSet.getString("avglen");
				int tSize = tAvgLenString == null ? -1 :
					new BigDecimal(tAvgLenString).setScale(0,
							BigDecimal.ROUND_HALF_UP)
							.intValue();
				aDescriptor.setAvgLength(tSize);
				sizeCache.put(aDescriptor,
						BigInteger.valueOf(tSize));
			}
		}
		tSizeStatement.close();
	}

	@Override
	public void setAnalyzeSize(boolean aBoolean) {
		doAnalyzeSize = aBoolean;
	}

}
