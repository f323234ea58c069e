package de.jalrovan.util.mysql;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.index.IndexDescriptor;

/**
 * Records that one index (the obsoleter) makes another one (the obsoleted)
 * unnecessary.
 */
public class Obsoletion {
	private IndexDescriptor obsoleter;
	private IndexDescriptor obsoleted;

	public Obsoletion(@NonNull IndexDescriptor anObsoleter,
			@NonNull IndexDescriptor anObsoleted) {
		obsoleter = anObsoleter;
		obsoleted = anObsoleted;
	}

	public IndexDescriptor getObsoleter() {
		return obsoleter;
	}

	public IndexDescriptor getObsoleted() {
		return obsoleted;
	}
}
