package de.jalrovan.util.mysql.index;

import de.jalrovan.annotations.NonNull;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * A factory to instantiate a {@link IndexDescriptorProvider} for a given SQL connection.
 * 
 * Currently the Factory only supports MySQL.
 */
public class IndexDescriptorProviderFactory {

	/**
	 * Obtain a instance of {@link IndexDescriptorProvider} for the given type of
	 * {@link Connection}.
	 * 
	 * @param aConnection
	 *            Database connection
	 * @return a {@link IndexDescriptorProvider}
	 * @throws UnknownDatabaseException
	 *             when the database type is not recognized to get a supported
	 *             {@link IndexDescriptorProvider}.
	 */
	public static IndexDescriptorProvider getProviderFor(@NonNull Connection
			aConnection)
			throws UnknownDatabaseException {
		IndexDescriptorProvider tResult = null;

		// This connection dependent decision is rather ugly, but it works
		if (aConnection instanceof com.mysql.jdbc.Connection) {
			tResult = findMySQLProvider((com.mysql.jdbc.Connection) aConnection);
		}

		if (tResult == null)
			throw new UnknownDatabaseException(
					"Could not find IndexDescriptorProvider for connection of type "
					+ aConnection.getClass().getName());

		return tResult;
	}

	/**
	 * Returns the {@link IndexDescriptorProvider} matching to the
	 * detected version of the database server.
	 * 
	 * @param aConnection
	 *            {@link Connection} to the MySQL server
	 * @return IndexDescriptorProvider for MySQL 4 or MySQL 5, null for other
	 *         versions or when the version could not be determined
	 */
	static IndexDescriptorProvider findMySQLProvider(@NonNull com.mysql.jdbc.Connection aConnection) {
		try {
			DatabaseMetaData tMeta = aConnection.getMetaData();
			switch (tMeta.getDatabaseMajorVersion()) {
			case 5:
				return new MySQL5IndexDescriptorProvider(aConnection);
			case 4:
				return new MySQL4IndexDescriptorProvider(aConnection);
			default:break;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

}
