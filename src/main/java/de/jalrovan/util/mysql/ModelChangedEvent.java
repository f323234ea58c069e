package de.jalrovan.util.mysql;

/**
 * Passed to the {@link ModelListener}s of an {@link AnalysisModel} when the
 * model changes.
 */
public class ModelChangedEvent {

	public enum EventType {
		modelChanged
	}

	private AnalysisModel model;
	private EventType eventType;

	public ModelChangedEvent(AnalysisModel aModel, EventType anEventType) {
		model = aModel;
		eventType = anEventType;
	}

	public AnalysisModel getModel() {
		return model;
	}

	public EventType getEventType() {
		return eventType;
	}
}
