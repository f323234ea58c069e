package de.jalrovan.util.mysql.index;

import de.jalrovan.annotations.NonNull;

import java.text.MessageFormat;

/**
 * A single field (column) of an index, identified by its name and its
 * position in the index.
 */
public class FieldDescriptor {
	private String name;
	private int seqInIndex;
	private int avgLength;

	/**
	 * @param aName
	 *            Column name
	 * @param aSeqInIndex
	 *            Position of the column in the index, starting with 1
	 */
	public FieldDescriptor(@NonNull String aName, int aSeqInIndex) {
		name = aName;
		seqInIndex = aSeqInIndex;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the name of the field escaped with backticks
	 */
	public String getEscapedName() {
		return MessageFormat.format("`{0}`", getName());
	}

	/**
	 * @return the average length of the field's values, 0 when not analyzed
	 */
	public int getAvgLength() {
		return avgLength;
	}

	public void setAvgLength(int anAvgLength) {
		avgLength = anAvgLength;
	}

	/**
	 * Two {@link FieldDescriptor}s are equal when they have the same name and
	 * the same position in their index.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FieldDescriptor))
			return false;
		FieldDescriptor tDescriptor = (FieldDescriptor) obj;
		return name.equals(tDescriptor.name)
				&& seqInIndex == tDescriptor.seqInIndex;
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 61 + seqInIndex;
	}
}
