package de.jalrovan.util.mysql.enums;

/**
 * The data structure of an index.
 */
public enum IndexType {
	BTree, RTree, Hash
}
