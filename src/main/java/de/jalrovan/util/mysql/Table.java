package de.jalrovan.util.mysql;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.enums.TableType;
import de.jalrovan.util.mysql.index.IndexDescriptor;

import java.text.MessageFormat;

/**
 * A table of the analyzed database with its engine, its size and its primary
 * key.
 */
public class Table implements Comparable<Table> {
	private String name;
	private TableType type;
	private SizeTuple size = new SizeTuple();
	private IndexDescriptor primary;

	public Table(@NonNull String aName, @NonNull TableType aType) {
		name = aName;
		type = aType;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name of the table escaped with backticks
	 */
	public String getEscapedName() {
		return MessageFormat.format("`{0}`", getName());
	}

	public TableType getType() {
		return type;
	}

	public SizeTuple getSize() {
		return size;
	}

	public void setSize(@NonNull SizeTuple aSize) {
		size = aSize;
	}

	/**
	 * @return the primary key of the table, null if it has none
	 */
	public IndexDescriptor getPrimary() {
		return primary;
	}

	public void setPrimary(IndexDescriptor aPrimary) {
		primary = aPrimary;
	}

	/**
	 * Tables are ordered by their names.
	 */
	@Override
	public int compareTo(Table o) {
		return name.compareTo(o.name);
	}
}
