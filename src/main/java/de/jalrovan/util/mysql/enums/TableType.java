package de.jalrovan.util.mysql.enums;

/**
 * The storage engine of a table, as far as the analysis distinguishes it.
 */
public enum TableType {
	InnoDB, MyISAM, Unknown
}
