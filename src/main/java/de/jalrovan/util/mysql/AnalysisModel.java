package de.jalrovan.util.mysql;

import de.jalrovan.annotations.NonNull;
import de.jalrovan.util.mysql.index.IndexDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The result of an index analysis: the tables of a database with the
 * obsoletions and field duplications found in their indexes.
 */
public class AnalysisModel {
	private String databaseName;
	private SizeTuple databaseSize;
	private SortedMap<Table, Set<Obsoletion>> obsoletions = new TreeMap<Table, Set<Obsoletion>>();
	private SortedMap<Table, Set<FieldDuplication>> fieldDuplications = new TreeMap<Table, Set<FieldDuplication>>();
	private List<ModelListener> listeners = new ArrayList<ModelListener>();

	public AnalysisModel(@NonNull String aDatabaseName) {
		databaseName = aDatabaseName;
	}

	public String getDatabaseName() {
		return databaseName;
	}

	/**
	 * @return the summed up sizes of all tables, null when the size was not
	 *         analyzed
	 */
	public SizeTuple getDatabaseSize() {
		return databaseSize;
	}

	public void setDatabaseSize(SizeTuple aDatabaseSize) {
		databaseSize = aDatabaseSize;
	}

	/**
	 * Adds a table without findings yet.
	 */
	public void addTable(@NonNull Table aTable) {
		obsoletions.put(aTable, new LinkedHashSet<Obsoletion>());
		fieldDuplications.put(aTable, new LinkedHashSet<FieldDuplication>());
	}

	/**
	 * @return all tables ordered by name
	 */
	public Set<Table> getTables() {
		return obsoletions.keySet();
	}

	/**
	 * Adds an obsoletion to the table of the obsoleted index, which must have
	 * been added before.
	 */
	public void addObsoletion(@NonNull Obsoletion anObsoletion) {
		obsoletions.get(anObsoletion.getObsoleted().getTable()).add(anObsoletion);
	}

	public Set<Obsoletion> getObsoletionsByTable(@NonNull Table aTable) {
		return obsoletions.get(aTable);
	}

	/**
	 * @return each index of the table that another index obsoletes, once
	 */
	public SortedSet<IndexDescriptor> getObsoletedByTable(@NonNull Table aTable) {
		SortedSet<IndexDescriptor> tResult = new TreeSet<IndexDescriptor>();
		for (Obsoletion tObsoletion : obsoletions.get(aTable)) {
			tResult.add(tObsoletion.getObsoleted());
		}
		return tResult;
	}

	/**
	 * Adds a field duplication to the table of its index, which must have been
	 * added before.
	 */
	public void addFieldDuplication(@NonNull Table aTable,
			@NonNull FieldDuplication aDuplication) {
		fieldDuplications.get(aTable).add(aDuplication);
	}

	public Set<FieldDuplication> getFieldDuplicationsByTable(@NonNull Table aTable) {
		return fieldDuplications.get(aTable);
	}

	public void addModelListener(@NonNull ModelListener aListener) {
		listeners.add(aListener);
	}

	/**
	 * Calls {@link ModelListener#modelChanged(ModelChangedEvent)} of every
	 * registered listener.
	 */
	public void notifyListeners(@NonNull ModelChangedEvent.EventType anEventType) {
		ModelChangedEvent tEvent = new ModelChangedEvent(this, anEventType);
		for (ModelListener tListener : listeners) {
			tListener.modelChanged(tEvent);
		}
	}
}
