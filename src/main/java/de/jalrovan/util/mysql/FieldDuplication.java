package de.jalrovan.util.mysql;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.index.IndexDescriptor;

import java.text.MessageFormat;
import java.util.Set;
import java.util.TreeSet;

/**
 * Records the fields that an index holds more than once, e.g. an InnoDB
 * secondary index that repeats a column of the primary key.
 *
 * @see IndexDescriptor#getDuplicateFields()
 */
public class FieldDuplication {
	private IndexDescriptor index;
	private Set<String> fieldNames;

	public FieldDuplication(@NonNull IndexDescriptor anIndex,
			@NonNull Set<String> someFieldNames) {
		index = anIndex;
		fieldNames = new TreeSet<String>(someFieldNames);
	}

	@Override
	public String toString() {
		return MessageFormat.format("{0} holds {1} more than once",
				index.getName(), String.join(", ", fieldNames));
	}
}
