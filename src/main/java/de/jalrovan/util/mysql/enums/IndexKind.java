package de.jalrovan.util.mysql.enums;

/**
 * The kind of an index: primary key, unique, fulltext or plain index.
 */
public enum IndexKind {
	Primary, Unique, Fulltext, Index
}
