package de.jalrovan.util.mysql.index;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.SizeTuple;
import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.enums.IndexKind;
import de.jalrovan.util.mysql.enums.IndexType;
import de.jalrovan.util.mysql.enums.TableType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@link MySQL4IndexDescriptorProvider} is a {@link IndexDescriptorProvider}
 * for MySQL server database version 4.
 * 
 * @see IndexDescriptorProvider
 */
public class MySQL4IndexDescriptorProvider extends
		AbstractMySQLIndexDescriptorProvider {

	private static final String RS_COLUMN_NAME = "Column_Name";
	private static final String RS_SEQ_IN_INDEX = "Seq_in_index";
	private static final String RS_KEY_NAME = "Key_name";
	private static final String RS_NON_UNIQUE = "Non_unique";
	private static final String RS_INDEX_TYPE = "Index_type";
	private String engineColumn;

	/**
	 * Provides a temporary container used when sorting the intermediate
	 * ResultSet of SHOW INDEX FROM ...
	 */
	private class FlatResultSetEntry implements Comparable<FlatResultSetEntry> {
		private String keyName, column, indexType;
		private int nonUnique, seqInIndex;

		/**
		 * Compares {@link FlatResultSetEntry}s by comparing their key names.
		 * This place the PRIMARY key elements at the beginning of the List.
		 * 
		 * <p>
		 * 
		 * This is a needed measure for InnoDB tables whose Secondary Indices
		 * also implicitly contain the primary index (not in the SHOW INDEX FROM
		 * output).
		 * 
		 * @param anOther
		 *            {@link FlatResultSetEntry} to check for KeyName
		 */
		@Override
		public int compareTo(FlatResultSetEntry anOther) {
			boolean tThisPrimary = "PRIMARY".equals(keyName);
			boolean tOtherPrimary = "PRIMARY".equals(anOther.keyName);
			if (tThisPrimary && tOtherPrimary)
				return 0;
			if (tThisPrimary)
				return -1;
			if (tOtherPrimary)
				return 1;
			return 0;
		}
	}

	/**
	 * Constructs a new {@link MySQL4IndexDescriptorProvider} with an existing,
	 * nonnull SQL connection.
	 * 
	 * @param aConnection
	 *            Already existing and open MySQL connection
	 * @throws IllegalArgumentException
	 *             When {@link MySQL4IndexDescriptorProvider} is constructed with
	 *             a null {@link Connection}
	 */
	public MySQL4IndexDescriptorProvider(@NonNull Connection aConnection)
			throws IllegalArgumentException, SQLException {
		if (aConnection == null)
			throw new IllegalArgumentException(
					"Connection parameter must not be null");
		connection = aConnection;

		/* Determine whether we have a field named 'engine' or 'type' */
		DatabaseMetaData tMeta = connection.getMetaData();
		switch (tMeta.getDatabaseMinorVersion()) {
		case 0:
			engineColumn = "Type";
			break;
		default:
			engineColumn = "Engine";
			break;
		}
	}

	@Override
	@NonNull
	public Map<Table, List<IndexDescriptor>> getTablesWithIndices() {
		Map<Table, List<IndexDescriptor>> tMap = new HashMap<Table, List<IndexDescriptor>>();
		try {
			List<Table> tAllTables = getTables();
			for (Table tTable : tAllTables) {
				Statement tStatement = null;
				try {
					tStatement = connection.createStatement();
					if (tStatement.execute("SHOW INDEX FROM "
							+ tTable.getEscapedName())) {
						System.out.println(tTable.getName());
						ResultSet tResultSet = tStatement.getResultSet();
						List<IndexDescriptor> tIndices = parseShowIndexFrom(
								tResultSet, tTable);
						tMap.put(tTable, tIndices);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (tStatement != null)
						try {
							tStatement.close();
						} catch (SQLException e) {}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tMap;
	}

	/**
	 * Create a list of all {@link Table}s in the database. Also the table
	 * engine and size are analyzed from the output of a
	 * <tt>SHOW TABLE STATUS</tt> statement.
	 * 
	 * @return all tables in the database related to the passed connection
	 * @throws SQLException
	 */
	private List<Table> getTables() throws SQLException {
		Statement tStatement = connection.createStatement();
		List<Table> tTableList = new ArrayList<Table>();
		if (tStatement.execute("SHOW TABLES")) {
			ResultSet tResult = tStatement.getResultSet();
			while (tResult.next()) {
				String tTableName = tResult.getString(1);
				/* Fetch table engine */
				PreparedStatement tStatusStatement = connection
						.prepareStatement("SHOW TABLE STATUS LIKE ?");
				/* Escape the LIKE wildcards, so that only this table matches */
				tStatusStatement.setString(1, tTableName.replace("\\", "\\\\")
						.replace("_", "\\_").replace("%", "\\%"));
				String tMessage = "Analyzing table status of " + tTableName
						+ "...";
				notifyListeners(tMessage);

				if (tStatusStatement.execute()) {
					ResultSet tTableStatus = tStatusStatement.getResultSet();
					while (tTableStatus.next()) {
						String tEngine = tTableStatus
								.getString(engineColumn);
						TableType tTableType = determineTableType(tEngine);
						Table tTable = new Table(tTableName, tTableType);
						// Table size
						SizeTuple tTableSizeTuple = new SizeTuple();
						tTableSizeTuple.setNumrows(tTableStatus.getLong("Rows"));
						tTableSizeTuple.setData(tTableStatus
								.getLong("Data_length"));
						tTableSizeTuple.setIndex(tTableStatus
								.getLong("Index_length"));
						tTable.setSize(tTableSizeTuple);
						tTableList.add(tTable);
					}
				}
				tStatusStatement.close();
			}
		}
		tStatement.close();
		return tTableList;
	}

	/**
	 * Parses an Index information from <tt>SHOW INDEX FROM [Table]</tt>
	 * output.
	 * 
	 * @param aResultSet
	 *            Result of calling of a <tt>SHOW INDEX FROM [Table]</tt> query
	 * @param aTable
	 *            Identificator of table the index belongs to
	 * @return A {@link List} of {@link IndexDescriptor} which apply to the
	 *         {@link Table} identified by aTable
	 * @throws SQLException
	 */
	private List<IndexDescriptor> parseShowIndexFrom(ResultSet aResultSet,
			Table aTable) throws SQLException {
		List<IndexDescriptor> tDescriptors = new ArrayList<IndexDescriptor>();

		/*
		 * The ResultSet is read only once, so all rows are copied into
		 * FlatResultSetEntry instances which can be sorted afterwards.
		 */
		List<FlatResultSetEntry> tHelper = new ArrayList<FlatResultSetEntry>();
		while (aResultSet.next()) {
			FlatResultSetEntry tEntry = new FlatResultSetEntry();
			tEntry.keyName = aResultSet.getString(RS_KEY_NAME);
			tEntry.seqInIndex = aResultSet.getInt(RS_SEQ_IN_INDEX);
			tEntry.column = aResultSet.getString(RS_COLUMN_NAME);
			tEntry.nonUnique = aResultSet.getInt(RS_NON_UNIQUE);
			tEntry.indexType = aResultSet.getString(RS_INDEX_TYPE);
			tHelper.add(tEntry);
		}
		Collections.sort(tHelper);

		for (FlatResultSetEntry tEntry : tHelper) {
			System.out.println(tEntry.keyName);

			String tKeyName = tEntry.keyName;
			int tSeqInIndex = tEntry.seqInIndex;
			String tColumn = tEntry.column;
			int tNonUnique = tEntry.nonUnique;
			String tIndexType = tEntry.indexType;

			String tMessage = "Analyzing index " + tKeyName + " in "
					+ aTable.getName() + "...";
			notifyListeners(tMessage);

			/* Determine the type */
			IndexType tType = IndexType.BTree; // fallback
			if ("RTREE".equalsIgnoreCase(tIndexType))
				tType = IndexType.RTree;
			else if ("HASH".equalsIgnoreCase(tIndexType))
				tType = IndexType.Hash;

			/* Determine the kind */
			IndexKind tKind = IndexKind.Index; // fallback
			if (tNonUnique == 0)
				tKind = IndexKind.Unique;
			else if ("FULLTEXT".equalsIgnoreCase(tIndexType))
				tKind = IndexKind.Fulltext;
			if ("PRIMARY".equals(tKeyName))
				tKind = IndexKind.Primary;

			/* Create new or extend IndexDescriptor */
			boolean tExtendsExistingDescriptor = false;
			for (IndexDescriptor tDescInList : tDescriptors) {
				if (tDescInList.getName().equals(tKeyName)) {
					FieldDescriptor tFieldDescriptor = new FieldDescriptor(
							tColumn, tSeqInIndex);
					fillAvgColumnSize(aTable, tFieldDescriptor);
					tDescInList.add(tFieldDescriptor);
					tExtendsExistingDescriptor = true;
				}
			}

			if (!tExtendsExistingDescriptor) {
				IndexDescriptor tNewIndexDescriptor = new IndexDescriptor(
						tKeyName, aTable, tType, tKind);
				FieldDescriptor tFieldDescriptor = new FieldDescriptor(tColumn,
						tSeqInIndex);
				fillAvgColumnSize(aTable, tFieldDescriptor);
				tNewIndexDescriptor.add(tFieldDescriptor);
				tDescriptors.add(tNewIndexDescriptor);
				/* Set the IndexDescriptor as Primary Index of the Table */
				if (tKind == IndexKind.Primary)
					aTable.setPrimary(tNewIndexDescriptor);
			}
		}
		return tDescriptors;
	}

}
