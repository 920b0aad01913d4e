/*
 * Callbacks for a trip's end address: one delivers it, one reports a cancel.
 */
package app.service;

public interface TripEndCallbacks {
    void onCancel();

    void setEndAddress(String str);
}
