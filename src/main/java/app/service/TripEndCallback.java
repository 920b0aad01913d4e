package app.service;

/**
 * Marker type with no methods; TripEndListener casts it to AddAddressCallback.
 */
public interface TripEndCallback {
}
