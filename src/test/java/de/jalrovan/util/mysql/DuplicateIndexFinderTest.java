/*
 * Runs the finder against a live test database whose three tables are built to produce each kind
 * of finding: an index that is a prefix of another, two identical indexes, an index on the primary
 * key column alone, and secondary indexes that end in the primary key column. The report test also
 * executes the printed ALTER TABLE lines, checks which indexes remain, and then rebuilds the
 * schema so the other tests see the original indexes. The remaining tests check the field
 * duplications in the model, compare how the MySQL 4 and MySQL 5 providers read the same schema,
 * and check the exception that a wrong password produces.
 */
package de.jalrovan.util.mysql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.jalrovan.util.mysql.index.IndexDescriptor;
import de.jalrovan.util.mysql.index.MySQL4IndexDescriptorProvider;
import de.jalrovan.util.mysql.index.MySQL5IndexDescriptorProvider;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class DuplicateIndexFinderTest {
	private static final String DB = "ia_core_test";

	@BeforeClass
	public static void createSchema() throws SQLException {
		// In inno, ix_a is a prefix of ix_ab, ix_c and ix_c2 are identical, ix_id holds only the
		// primary key column, and ix_b_id ends in it; my repeats the prefix case on MyISAM; in_o
		// has only a primary key.
		TestDatabase.create(DB,
				"CREATE TABLE inno (id INT PRIMARY KEY, a VARCHAR(20), b INT, c INT,"
						+ " KEY ix_a (a), KEY ix_ab (a, b), KEY ix_c (c), KEY ix_c2 (c), KEY ix_id (id), KEY ix_b_id (b, id)) ENGINE=InnoDB",
				"CREATE TABLE my (id INT PRIMARY KEY, x INT, y INT,"
						+ " KEY ix_x (x), KEY ix_xy (x, y), KEY ix_y_id (y, id)) ENGINE=MyISAM",
				"CREATE TABLE in_o (id INT PRIMARY KEY) ENGINE=MyISAM",
				"INSERT INTO inno VALUES (1, 'one', 1, 1), (2, 'two', 2, 2)",
				"INSERT INTO my VALUES (1, 1, 1)");
	}

	@Test
	public void textReportFindsObsoleteIndexesAndItsDropStatementsRun() throws Exception {
		ByteArrayOutputStream tOut = new ByteArrayOutputStream();
		PrintStream tStdout = System.out;
		// main prints to System.out, so stdout is redirected into a buffer and restored in the
		// finally block, even if main throws.
		System.setOut(new PrintStream(tOut, true));
		try {
			DuplicateIndexFinder.main(new String[] { TestDatabase.HOST, TestDatabase.PORT, TestDatabase.USER, TestDatabase.PASSWORD, DB });
		} finally {
			System.setOut(tStdout);
		}
		String tReport = tOut.toString();
		assertTrue(tReport, tReport.startsWith("Database: d"));
		assertTrue(tReport, tReport.contains("   ix_ab obsoletes ix_a\n"));
		assertTrue(tReport, tReport.contains("   PRIMARY obsoletes ix_id\n"));
		assertTrue(tReport, tReport.contains("   ix_c obsoletes ix_c2\n"));
		// Of the identical pair only the first index, ix_c, stays, because the finder's j < i
		// check stops ix_c2 from obsoleting ix_c in turn.
		assertTrue(tReport, !tReport.contains("ix_c2 obsoletes ix_c"));
		assertTrue(tReport, tReport.contains("   ix_xy obsoletes ix_x\n"));
		assertTrue(tReport, tReport.contains("ALTER TABLE `inno` DROP INDEX `ix_a`, DROP INDEX `ix_c2`, DROP INDEX `ix_id`;\n"));
		assertTrue(tReport, tReport.contains("ALTER TABLE `my` DROP INDEX `ix_x`;\n"));

		try (Connection tConnection = TestDatabase.connect(DB); Statement tStatement = tConnection.createStatement()) {
			// Only the ALTER TABLE lines of the report are executed; a statement the server
			// rejects makes the test fail with an SQLException.
			for (String tLine : tReport.split("\n")) {
				if (tLine.startsWith("ALTER TABLE"))
					tStatement.execute(tLine);
			}
			// The index names come back in TreeSet order, so the expected strings are sorted; the
			// dropped indexes must be gone and all the others must remain.
			assertEquals("[PRIMARY, ix_ab, ix_b_id, ix_c]", indexNames(tStatement, "inno").toString());
			assertEquals("[PRIMARY, ix_xy, ix_y_id]", indexNames(tStatement, "my").toString());
		} finally {
			// The drops changed the shared schema, which @BeforeClass builds only once, so it is
			// rebuilt whether or not the assertions passed.
			createSchema();
		}
	}

	private static Set<String> indexNames(Statement aStatement, String aTable) throws SQLException {
		Set<String> tNames = new TreeSet<String>();
		try (ResultSet tResult = aStatement.executeQuery("SHOW INDEX FROM " + aTable)) {
			while (tResult.next())
				tNames.add(tResult.getString("Key_name"));
		}
		return tNames;
	}

	@Test
	public void modelHoldsFieldDuplicationsOfInnoDBOnly() throws Exception {
		DuplicateIndexFinder tFinder = new DuplicateIndexFinder(TestDatabase.HOST, Integer.valueOf(TestDatabase.PORT),
				TestDatabase.USER, TestDatabase.PASSWORD, DB, false);
		tFinder.init();
		tFinder.run();
		AnalysisModel tModel = tFinder.getAnalysisModel();
		// The finder was created with size analysis off, so run never sets the database size and
		// it stays null.
		assertEquals(null, tModel.getDatabaseSize());
		Map<String, String> tDuplications = new TreeMap<String, String>();
		for (Table tTable : tModel.getTables())
			tDuplications.put(tTable.getName(), tModel.getFieldDuplicationsByTable(tTable).toString());
		// Tables without findings still appear with an empty set, because run adds every table
		// before it looks at the table's indexes. The MyISAM table my gets no duplication even
		// though ix_y_id also ends in id.
		assertEquals("{in_o=[], inno=[ix_id holds id more than once, ix_b_id holds id more than once], my=[]}", tDuplications.toString());
	}

	@Test
	public void mySQL4ProviderReadsTheSameIndexesAsMySQL5Provider() throws Exception {
		try (Connection tConnection = TestDatabase.connect(DB)) {
			// Both providers read the same connection, so any difference in index kind, fields or
			// table type shows up as unequal maps.
			assertEquals(describe(new MySQL5IndexDescriptorProvider(tConnection).getTablesWithIndices()),
					describe(new MySQL4IndexDescriptorProvider(tConnection).getTablesWithIndices()));
		}
	}

	private static Map<String, Set<String>> describe(Map<Table, List<IndexDescriptor>> someIndexes) {
		Map<String, Set<String>> tResult = new TreeMap<String, Set<String>>();
		for (Map.Entry<Table, List<IndexDescriptor>> tEntry : someIndexes.entrySet()) {
			Set<String> tIndexes = new TreeSet<String>();
			for (IndexDescriptor tIndex : tEntry.getValue())
				tIndexes.add(tIndex.getKind() + " " + tIndex + " " + tEntry.getKey().getType());
			tResult.put(tEntry.getKey().getName(), tIndexes);
		}
		// Fails when a provider finds fewer than the three tables, which also stops two empty
		// results from comparing equal.
		assertEquals(3, someIndexes.size());
		assertEquals(3, tResult.size());
		return tResult;
	}

	@Test
	public void wrongPasswordEndsInitInSQLException() throws Exception {
		try {
			// fail throws an AssertionError, which the SQLException catch below does not catch, so
			// a successful connection still fails the test.
			new DuplicateIndexFinder(TestDatabase.HOST, Integer.valueOf(TestDatabase.PORT), TestDatabase.USER, "wrong", DB, true).init();
			fail("init() connected with a wrong password");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
		}
	}
}
