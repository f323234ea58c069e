/*
 * Reads every index column of the connection's current MySQL schema from INFORMATION_SCHEMA and
 * groups those rows into index descriptors per table. getTablesWithIndices first asks
 * getDatabaseName for the default schema, then runs the query built by getInfoSchemaQuery with
 * that name bound. Each returned row becomes a FlatResultSetEntry, and the list is sorted before
 * descriptors are built. Table objects are kept in tableCache across calls, so repeated calls on
 * one provider reuse the same Table instances.
 */
package de.jalrovan.util.mysql.index;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.SizeTuple;
import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.enums.IndexKind;
import de.jalrovan.util.mysql.enums.IndexType;
import de.jalrovan.util.mysql.enums.TableType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySQL5IndexDescriptorProvider extends AbstractMySQLIndexDescriptorProvider {

	/**
	 * One row of the joined statistics/tables query. It holds one column of one index plus the
	 * owning table's engine and size figures. Its ordering puts entries whose key name is PRIMARY
	 * ahead of all others.
	 */
	private class FlatResultSetEntry implements Comparable<FlatResultSetEntry> {
		private String keyName;
		private int seqInIndex;
		private String column;
		private int nonUnique;
		private String indexType;
		private String tableName;
		private String engine;
		private long numRows;
		private long dataSize;
		private long indexSize;
		
		/* (non-Javadoc)
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		@Override
		public int compareTo(FlatResultSetEntry anOther) {
			// primary key entries come first
			if ("PRIMARY".equals(keyName)) {
				return "PRIMARY".equals(anOther.keyName) ? 0 : -1;
			}
			
			if ("PRIMARY".equals(anOther.keyName)) {
				return 1;
			}
			
			// Two non-primary entries compare equal, so the stable Collections.sort keeps them in
			// the order the query returned.
			return 0;				
		}
	}
	
	/**
	 * Keyed by table name, a dash and the engine, for example "orders-InnoDB".
	 */
	private Map<String, Table> tableCache = new HashMap<String, Table>();
	
	
	/**
	 * The two joined INFORMATION_SCHEMA views. STATISTICS has one row per index column, and TABLES
	 * has one row per table.
	 */
	private static final String INFOSCHEMA_STATISTICS = "INFORMATION_SCHEMA.STATISTICS";
	private static final String INFOSCHEMA_TABLES = "INFORMATION_SCHEMA.TABLES";
	
	private static final String DB_COL = "TABLE_SCHEMA";

	private static final String RS_TABLE = "TABLE_NAME";
	
	private static final String RS_NONUNIQUE = "NON_UNIQUE";
	private static final String RS_INDEXNAME = "INDEX_NAME";
	private static final String RS_SEQ_IN_INDEX = "SEQ_IN_INDEX";
	private static final String RS_COLUMN_NAME = "COLUMN_NAME";
	private static final String RS_COLLATION = "COLLATION";
	private static final String RS_NULLABLE = "NULLABLE";
	private static final String RS_INDEX_TYPE = "INDEX_TYPE";

	// Data & Index Lengths in Bytes
	private static final String RS_DATA_LENGTH = "DATA_LENGTH";
	private static final String RS_INDEX_LENGTH = "INDEX_LENGTH";
	// Number of records is an estimate
	private static final String RS_NUM_ROWS = "TABLE_ROWS";
	private static final String RS_ENGINE = "Engine";
	
	/**
	 * @param aConnection JDBC Connection to a MySQL Database 
	 * @throws IllegalArgumentException thrown iff connection is <code>null</code>
	 */
	public MySQL5IndexDescriptorProvider(@NonNull Connection aConnection) throws IllegalArgumentException {
		// The connection is the only state fixed here; all queries in this class go through it.
		if (aConnection == null) {
			throw new IllegalArgumentException("Connection parameter must not be null");
		}
		else {
			this.connection = aConnection;						
		}
	}

	/**
	 * If an SQLException occurs, it is printed and whatever was collected so far is returned, so
	 * the map may be empty or partial but is never null.
	 */
	@Override
	@NonNull
	public Map<Table, List<IndexDescriptor>> getTablesWithIndices() {
      final Map<Table, List<IndexDescriptor>> tResult = new HashMap<Table, List<IndexDescriptor>>();
      
      PreparedStatement tPrepStatement = null;
      
      try {
    	  // SELECT DATABASE() gives the session's default schema, which is null when none is
    	  // selected.
    	  String tDatabaseName = this.getDatabaseName();
    	  			
		  String tQuery = getInfoSchemaQuery();
		  
		  tPrepStatement = connection.prepareStatement(tQuery);
		  
		  // The query has a single placeholder, the schema filter on the statistics view.
		  tPrepStatement.setString(1, tDatabaseName);
		  
		  if (tPrepStatement.execute()) {
			  ResultSet tResultSet = tPrepStatement.getResultSet();
			  
			  List<FlatResultSetEntry> tHelper = new ArrayList<FlatResultSetEntry>();
			  
			  while (tResultSet.next()) {
				  FlatResultSetEntry tEntry = new FlatResultSetEntry();
				  
				  tEntry.tableName = tResultSet.getString(RS_TABLE);				  
				  tEntry.keyName = tResultSet.getString(RS_INDEXNAME);				  
				  tEntry.seqInIndex = tResultSet.getInt(RS_SEQ_IN_INDEX);				  
				  tEntry.column = tResultSet.getString(RS_COLUMN_NAME);				  
				  tEntry.nonUnique = tResultSet.getInt(RS_NONUNIQUE);				  
				  tEntry.indexType = tResultSet.getString(RS_INDEX_TYPE);
				  tEntry.engine = tResultSet.getString(RS_ENGINE);
				  
				  tEntry.numRows = tResultSet.getLong(RS_NUM_ROWS);
				  tEntry.dataSize = tResultSet.getLong(RS_DATA_LENGTH);
				  tEntry.indexSize = tResultSet.getLong(RS_INDEX_LENGTH);	
				  
				  tHelper.add(tEntry);
			  }
			  
			  // The sort is global over all tables, so every PRIMARY row is handled before any
			  // other row. A table's first row seen below is therefore its primary key whenever it
			  // has one, and only that first-row branch calls setPrimary.
			  Collections.sort(tHelper);
			  
			  for (FlatResultSetEntry tEntry: tHelper) {
				  String tTableName = tEntry.tableName;
				  String tKeyName = tEntry.keyName;
				  int tSeqInIndex = tEntry.seqInIndex;
				  String tColumn = tEntry.column;
				  int tNonUnique = tEntry.nonUnique;
				  String tIndexType = tEntry.indexType;
				  String tEngine = tEntry.engine;
				  
				  long tNumRows = tEntry.numRows;
				  long tDataSize = tEntry.dataSize;
				  long tIndexSize = tEntry.indexSize;
				  	
				  notifyListeners("Analyzing table " + tTableName + "...");
				  
				  // For example, rows for table "orders" with engine "InnoDB" all resolve to the
				  // one Table cached under "orders-InnoDB".
				  Table tTable = tableCache.get(tTableName + "-" + tEngine);
				  if (tTable == null) {
					  TableType tTableType = determineTableType(tEngine);
					  tTable = new Table(tTableName, tTableType);
					  tableCache.put(tTableName + "-" + tEngine, tTable);
				  }

				  // Every row of a table carries the same size columns, so this replaces the
				  // table's size with equal values once per index column.
				  if (doAnalyzeSize) {
					  SizeTuple tTableSizeTuple = new SizeTuple();
					  tTableSizeTuple.setData(tDataSize);
					  tTableSizeTuple.setIndex(tIndexSize);
					  tTableSizeTuple.setNumrows(tNumRows);

					  tTable.setSize(tTableSizeTuple);
				  }
				  
				  // Any index type other than RTREE or HASH, including FULLTEXT, is recorded as
				  // BTree.
				  IndexType tType = IndexType.BTree;
				  if ("RTREE".equalsIgnoreCase(tIndexType)) {
					  tType = IndexType.RTree;
				  }
				  else if ("HASH".equalsIgnoreCase(tIndexType)) {
					  tType = IndexType.Hash;
				  }
				  
				  // Order matters: a NON_UNIQUE of 0 wins over FULLTEXT, and the PRIMARY name then
				  // overrides either. For example, a PRIMARY row with NON_UNIQUE 0 becomes Unique
				  // and then Primary.
				  IndexKind tKind = IndexKind.Index;
				  if (tNonUnique == 0) {
					  tKind = IndexKind.Unique;
				  }
				  else if ("FULLTEXT".equalsIgnoreCase(tIndexType)) {
					  tKind = IndexKind.Fulltext;
				  }
				  
				  if ("PRIMARY".equals(tKeyName)) {
					  tKind = IndexKind.Primary;
				  }

				  // A composite index arrives as several rows, one per column with SEQ_IN_INDEX 1,
				  // 2 and so on. Rows after the first are added to the descriptor already made for
				  // that key name.
				  boolean tExtendsExistingDescriptor = false;
				  
				  // each result row is a single column of an index
				  if (tResult.containsKey(tTable)) {
					  List<IndexDescriptor> tDescriptors = tResult.get(tTable);
					  
					  // The loop does not stop at the first match. A column is added to every
					  // descriptor of this table whose name equals the key name.
					  for (IndexDescriptor tDescInList: tDescriptors) {
						  if (tDescInList.getName().equals(tKeyName)) {
							  FieldDescriptor tFieldDescriptor = new FieldDescriptor(tColumn, tSeqInIndex);
							  
							  fillAvgColumnSize(tTable, tFieldDescriptor);
							  
							  tDescInList.add(tFieldDescriptor);
							  
							  tExtendsExistingDescriptor = true;
						  }
					  }
					  
					  // This is the first row of a further index on a table already in the map.
					  // The type and kind used here come from this row.
					  if (!tExtendsExistingDescriptor) {
						  IndexDescriptor tNewDescriptor = new IndexDescriptor(tKeyName, tTable, tType, tKind);
						  FieldDescriptor tFieldDescriptor = new FieldDescriptor(tColumn, tSeqInIndex);
						  
						  fillAvgColumnSize(tTable, tFieldDescriptor);
						  
						  tNewDescriptor.add(tFieldDescriptor);
						  
						  tDescriptors.add(tNewDescriptor);
					  }					
				  }
				  else {
					  // new entries (new Table as well as new column as well)
					  List<IndexDescriptor> tDescriptors = new ArrayList<IndexDescriptor>();
					  
					  // This is the first row seen for this table. The type and kind come from
					  // this row, and later rows of the same index only add fields.
					  IndexDescriptor tNewDescriptor = new IndexDescriptor(tKeyName, tTable, tType, tKind);
					  FieldDescriptor tFieldDescriptor = new FieldDescriptor(tColumn, tSeqInIndex);
					  
					  fillAvgColumnSize(tTable, tFieldDescriptor);
					  
					  tNewDescriptor.add(tFieldDescriptor);
					  
					  tDescriptors.add(tNewDescriptor);
					  
					  tResult.put(tTable, tDescriptors);
					  
					  // Reached only for a table's first row, which the sort guarantees is the
					  // primary key's first column when the table has one.
					  if (tKind == IndexKind.Primary) {
						  tTable.setPrimary(tNewDescriptor);
					  }
				  }
			  }		  
		  }			  
	  } catch (SQLException e) {
		// Errors are printed, not rethrown, and the statement is still closed by the finally
		// block.
		e.printStackTrace();
	  }
      finally {
    	  if (tPrepStatement != null) {
    		  try {
				tPrepStatement.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	  }
      }
      
      return tResult;
	}

	/**
	 * Returns the default schema name, or null if the query yields no row, the statement returns
	 * no result set, or an SQLException is printed.
	 */
	private String getDatabaseName() {
		Statement tStatement = null;
		       
      try {
      	tStatement = connection.createStatement();
	      
			// Under JDBC, closing a statement that is already closed has no effect, so the close
			// here and the one in finally can both run.
			if (tStatement.execute("SELECT DATABASE();")) {
				ResultSet tResultSet = tStatement.getResultSet();
				
				String tDatabaseName = null;
				if (tResultSet.next()) {
					tDatabaseName = tResultSet.getString(1);
				}
				
				tStatement.close();
				
				return tDatabaseName;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally {
			if (tStatement != null) {
				try {
					tStatement.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Builds the join of STATISTICS and TABLES with one positional parameter for the schema name.
	 */
	@NonNull
	private String getInfoSchemaQuery() {
		StringBuilder tBuilder = new StringBuilder(512);

		String tAliasTable = " t";
		String tAliasStatistics = " s";

		tBuilder.append(" SELECT ");

		tBuilder.append("  " + tAliasStatistics + "." + RS_COLLATION + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_COLUMN_NAME + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_INDEX_TYPE + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_INDEXNAME + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_NONUNIQUE + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_NULLABLE + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_SEQ_IN_INDEX + ", ");
		tBuilder.append("  " + tAliasStatistics + "." + RS_TABLE + ", ");
		tBuilder.append("  " + tAliasTable + "." + RS_ENGINE + ", ");

		tBuilder.append("  " + tAliasTable + "." + RS_DATA_LENGTH + ", ");
		tBuilder.append("  " + tAliasTable + "." + RS_INDEX_LENGTH + ", ");
		tBuilder.append("  " + tAliasTable + "." + RS_NUM_ROWS);

		tBuilder.append(" FROM ");
		tBuilder.append("  " + INFOSCHEMA_STATISTICS + " "+ tAliasStatistics);
		tBuilder.append("       JOIN " + INFOSCHEMA_TABLES + " "+ tAliasTable);

		// The join matches on both table name and schema, so each index-column row gets exactly
		// its own table's engine, lengths and row estimate.
		tBuilder.append("       ON " + tAliasStatistics + "." + RS_TABLE + "=" + tAliasTable + "." + RS_TABLE + "");
		tBuilder.append("         AND " + tAliasStatistics + "." + DB_COL + "=" + tAliasTable + "." + DB_COL + "");

		tBuilder.append(" WHERE ");

		// Only the statistics side is filtered, but the join condition also restricts the tables
		// side to the same schema.
		tBuilder.append("  " + tAliasStatistics + "." + DB_COL + "=?");

		return tBuilder.toString();
	}

}
