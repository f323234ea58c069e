package de.jalrovan.util.mysql;

/**
 * Thrown when no connection to the database could be established.
 */
public class ConnectException extends Exception {

	private static final long serialVersionUID = 2398147760345227061L;

	public ConnectException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
