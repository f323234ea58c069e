/*
 * Checked exception that can be built with no arguments or with a message passed to Exception.
 */
package de.jalrovan.util.mysql.index;

public class UnknownDatabaseException extends Exception {

	private static final long serialVersionUID = -5093482588210151978L;

	/**
	 * Default constructor
	 */
	public UnknownDatabaseException() {
	}	
	
	public UnknownDatabaseException(String aMessage) {
		super(aMessage);		
	}
}
