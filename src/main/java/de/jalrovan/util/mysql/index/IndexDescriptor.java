package de.jalrovan.util.mysql.index;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.Table;
import de.jalrovan.util.mysql.enums.IndexKind;
import de.jalrovan.util.mysql.enums.IndexType;
import de.jalrovan.util.mysql.enums.TableType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class represents all information needed to identify an Index in a
 * database. When holding an {@link IndexDescriptor} instance you possess
 * details on each field involved in this Index.
 */
public class IndexDescriptor implements Iterable<FieldDescriptor>,
		Comparable<IndexDescriptor> {
	private Table table;
	private String name;
	private IndexType type;
	private IndexKind kind;
	private long indexSize = -1;
	List<FieldDescriptor> fields;

	/**
	 * Initializes the newly created {@link IndexDescriptor}.
	 * 
	 * @param aName
	 *            IndexName
	 * @param table
	 *            {@link Table} identificator which is related to this index
	 * @param aType
	 *            Index type
	 * @param aKind
	 *            Index kind
	 */
	public IndexDescriptor(@NonNull String aName, @NonNull Table table,
			@NonNull IndexType aType, @NonNull IndexKind aKind) {
		fields = new ArrayList<FieldDescriptor>();
		name = aName;
		this.table = table;
		type = aType;
		kind = aKind;
	}

	/**
	 * Initializes a new {@link IndexDescriptor} which has the default type
	 * {@link IndexType#BTree}. Should be used for readability purposes only.
	 * 
	 * @param aName
	 *            IndexName
	 * @param table
	 *            Table identificator
	 * @param aKind
	 *            Index kind
	 */
	public IndexDescriptor(@NonNull String aName, @NonNull Table table,
			@NonNull IndexKind aKind) {
		fields = new ArrayList<FieldDescriptor>();
		name = aName;
		this.table = table;
		kind = aKind;
		type = IndexType.BTree;
	}

	/**
	 * Initializes a new {@link IndexDescriptor} which has the default type
	 * {@link IndexType#BTree} and the default kind {@link IndexKind#Index}.
	 * 
	 * @param aName
	 *            IndexName
	 * @param table
	 *            Table identificator
	 */
	public IndexDescriptor(@NonNull String aName, @NonNull Table table) {
		fields = new ArrayList<FieldDescriptor>();
		name = aName;
		this.table = table;
		kind = IndexKind.Index;
		type = IndexType.BTree;
	}

	/**
	 * @return the kind of the current {@link IndexDescriptor}.
	 */
	public IndexKind getKind() {
		return kind;
	}

	/**
	 * @return the name of the current {@link IndexDescriptor}.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the name of the current {@link IndexDescriptor} escaped with
	 *         backticks. This is useful for constructing queries as the DB
	 *         might otherwise reject it because of collisions of the index name
	 *         with SQL keywords.
	 */
	public String getEscapedName() {
		return MessageFormat.format("`{0}`", getName());
	}

	/**
	 * @return the table of the current {@link IndexDescriptor}.
	 */
	public Table getTable() {
		return table;
	}

	/**
	 * @return the type of the current {@link IndexDescriptor}.
	 */
	public IndexType getType() {
		return type;
	}

	/**
	 * Adds a {@link FieldDescriptor} to the end of a {@link IndexDescriptor}
	 * and adds its estimated size to the size of the index.
	 * 
	 * @param aFieldDescriptor
	 *            The {@link FieldDescriptor} to be added
	 */
	public void add(@NonNull FieldDescriptor aFieldDescriptor) {
		fields.add(aFieldDescriptor);
		if (indexSize == -1)
			indexSize = aFieldDescriptor.getAvgLength()
					* table.getSize().getNumrows();
		else
			indexSize += aFieldDescriptor.getAvgLength()
					* table.getSize().getNumrows();
	}

	/**
	 * @return the number of {@link FieldDescriptor}s which have been added to
	 *         an {@link IndexDescriptor}.
	 */
	public int length() {
		return fields.size();
	}

	public long getEstimatedSize() {
		if (getTable().getType() == TableType.InnoDB
				&& getKind() != IndexKind.Primary) {
			/*
			 * This is only an estimate of the size. For InnoDB tables the size
			 * is dependent on the size of the primary key as secondary indices
			 * are appended with the primary key.
			 */
			IndexDescriptor tPrimary = getTable().getPrimary();
			if (tPrimary != null) {
				return indexSize + tPrimary.getEstimatedSize();
			}
		}
		return indexSize;
	}

	/**
	 * Compares to {@link IndexDescriptor}s for Equality. One {@link IndexDescriptor}
	 * is seen as equal to another when the following characteristics are in common:
	 * <ul>
	 * <li>Table
	 * <li>Type
	 * <li>Name
	 * <li>Kind
	 * </ul>
	 * 
	 * @return true if the {@link IndexDescriptor} is equal to the supplied
	 *         one, false if not
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof IndexDescriptor))
			return false;
		IndexDescriptor tDescriptor = (IndexDescriptor) obj;

		boolean tEquals = true;

		tEquals &= table.equals(tDescriptor.table);
		tEquals &= type == tDescriptor.type;
		tEquals &= name.equals(tDescriptor.name);
		tEquals &= kind == tDescriptor.kind;
		/*
		 * The FieldDescriptors are fully depending on the IndexDescriptor, so
		 * there is no need to perform the equality check for each one.
		 */
		return tEquals;
	}

	/**
	 * Returns the Hashcode of an {@link IndexDescriptor}. It is dependent on
	 * the following fields:
	 * <ul>
	 * <li>Name
	 * <li>Type
	 * <li>Kind
	 * </ul>
	 * 
	 * @return the hash
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int tHash = 0x11;
		int tMultiplier = 61;
		/*
		 * The FieldDescriptors are fully depending on the IndexDescriptor, so
		 * there is no need to include them in the hashCode() method result.
		 */

		tHash *= tMultiplier;
		tHash += (name.hashCode());
		tHash *= (type.hashCode());
		tHash *= (kind.hashCode());

		return tHash;
	}

	/**
	 * @return a read-only iterator over the fields of this index in their
	 *         order of addition
	 */
	@Override
	public Iterator<FieldDescriptor> iterator() {
		return new Iterator<FieldDescriptor>() {
			private int cursorPosition = 0;

			@Override
			public boolean hasNext() {
				if (fields.size() == 0)
					return false;
				if (cursorPosition < fields.size())
					return true;
				return false;
			}

			@Override
			public FieldDescriptor next() {
				return fields.get(cursorPosition++);
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException(
						"This iterator does not support the remove operation.");
			}
		};
	}

	/**
	 * Checks if the current {@link IndexDescriptor} begins with all the
	 * {@link FieldDescriptor}s contained in the candidate to drop.
	 * 
	 * @param aCandidateToDrop
	 *            The {@link IndexDescriptor} which candidate we will free in
	 *            case we can make currentDescriptor replace this one
	 * @return true, if each field of this {@link IndexDescriptor} begins with
	 *         all the fields contained in the other {@link IndexDescriptor},
	 *         false if not
	 */
	public boolean beginsWith(@NonNull IndexDescriptor aCandidateToDrop) {
		if (aCandidateToDrop.length() > length())
			return false;
		int tPosition = 0;
		boolean tResult = true;

		for (FieldDescriptor tCandidateField : aCandidateToDrop) {
			tResult &= tCandidateField.equals(fields.get(tPosition));
			++tPosition;
		}

		return tResult;
	}

	public boolean obsoletes(@NonNull IndexDescriptor candidateToDrop) {
		if (candidateToDrop.getKind() == IndexKind.Primary) {
			/*
			 * Drop no primary keys ever.
			 */
			return false;
		}
		if (candidateToDrop.equals(this)) {
			/*
			 * Drop no indices that are exactly the same as this one.
			 */
			return false;
		}
		return beginsWith(candidateToDrop);
	}

	@Override
	public String toString() {
		StringBuilder tBuilder = new StringBuilder(512);
		for (FieldDescriptor field : fields) {
			tBuilder.append(field.getEscapedName());
			tBuilder.append(" ");
		}
		return MessageFormat.format("{0} ({1}) [{2}]", name, type,
				tBuilder.toString());
	}

	@Override
	public int compareTo(IndexDescriptor o) {
		IndexKind tLKind = getKind();
		IndexKind tRKind = o.getKind();

		if (tLKind == IndexKind.Primary && tRKind != IndexKind.Primary)
			return -1;
		else if (tRKind == IndexKind.Primary && tLKind != IndexKind.Primary)
			return 1;

		// compare Types
		IndexType tLType = getType();
		IndexType tRType = o.getType();

		int tTypeComp = tLType.compareTo(tRType);
		if (tTypeComp != 0)
			return tTypeComp;

		// compare Tables
		Table tLTable = getTable();
		Table tRTable = o.getTable();

		int tTableComp = tLTable.compareTo(tRTable);
		if (tTableComp != 0)
			return tTableComp;

		return getName().compareTo(o.getName());
	}

	/**
	 * Returns a {@link Set} containing all names of {@link FieldDescriptor}
	 * that are contained in the current {@link IndexDescriptor} more than one
	 * time. If a field named "x" is indexed with different index names, it can
	 * be seen as different field. Instead we concern about the field names
	 * only.
	 * 
	 * @return a set of strings
	 */
	public Set<String> getDuplicateFields() {
		List<FieldDescriptor> tFieldList = new ArrayList<FieldDescriptor>(
				fields);

		if (getKind() != IndexKind.Primary
				&& getTable().getType() == TableType.InnoDB
				&& getTable().getPrimary() != null) {
			// InnoDB tables need all secondary indices to be appended by the primary key
			IndexDescriptor tPrimary = getTable().getPrimary();
			tFieldList.addAll(tPrimary.fields);
		}

		// Collect the distinct field names
		Set<String> tUniqueFieldNames = new HashSet<String>();
		for (FieldDescriptor tField : tFieldList) {
			tUniqueFieldNames.add(tField.getName());
		}

		if (tUniqueFieldNames.size() == tFieldList.size())
			// Nah, no duplicates
			return Collections.emptySet();

		Set<String> tDuplicates = new HashSet<String>();

		// Prepare list for index searching
		List<String> tAllNames = new ArrayList<String>();
		for (FieldDescriptor tField : tFieldList) {
			tAllNames.add(tField.getName());
		}

		for (String tUniqueName : tUniqueFieldNames) {
			if (tAllNames.indexOf(tUniqueName) != tAllNames
					.lastIndexOf(tUniqueName)) {
				tDuplicates.add(tUniqueName);
			}
		}

		return tDuplicates;
	}
}
