/*
 * Holds the connection settings for the test server, each read from an environment variable with a
 * fixed fallback, and offers one helper that connects and one that rebuilds a database from
 * scratch.
 */
package de.jalrovan.util.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The MariaDB server that .ci/test starts, as named by DB_HOST, DB_PORT,
 * DB_USER and DB_PASSWORD.
 */
public class TestDatabase {
	/**
	 * These values are read once, when the class loads; changing the environment later has no
	 * effect on them.
	 */
	public static final String HOST = env("DB_HOST", "127.0.0.1");
	public static final String PORT = env("DB_PORT", "3399");
	public static final String USER = env("DB_USER", "analyzer");
	public static final String PASSWORD = env("DB_PASSWORD", "analyzer");

	private static String env(String aName, String aDefault) {
		String tValue = System.getenv(aName);
		// Only an unset variable falls back to the default; a variable that is set to an empty
		// string is used as it is.
		return tValue == null ? aDefault : tValue;
	}

	public static Connection connect(String aDatabase) throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/" + aDatabase, USER, PASSWORD);
	}

	/**
	 * Creates the database anew and runs the statements in it.
	 */
	public static void create(String aDatabase, String... someStatements) throws SQLException {
		// The connection names no database, because the target database is dropped and may not
		// exist yet.
		try (Connection tConnection = connect(""); Statement tStatement = tConnection.createStatement()) {
			// Dropping first means every call starts from an empty database, so repeated runs and
			// the finder test's schema rebuild see only the given tables.
			tStatement.execute("DROP DATABASE IF EXISTS " + aDatabase);
			tStatement.execute("CREATE DATABASE " + aDatabase);
			// USE switches this one connection to the new database, so the unqualified CREATE and
			// INSERT statements that follow land there.
			tStatement.execute("USE " + aDatabase);
			for (String tSql : someStatements) {
				tStatement.execute(tSql);
			}
		}
	}
}
