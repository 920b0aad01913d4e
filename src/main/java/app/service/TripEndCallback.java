package app.service;

/**
 * Marker type with no methods; TripEndListener casts it to TripTextCallback.
 */
public interface TripEndCallback {
}
