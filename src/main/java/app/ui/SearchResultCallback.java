/*
 * Marker handed to the paginated search handler, holding the SearchVehicleTask that started the
 * search.
 */
package app.ui;

import app.service.VehicleStore;

public class SearchResultCallback implements VehicleStore.VehicleMarker {
    public final SearchVehicleTask searchTask;

    public SearchResultCallback(SearchVehicleTask searchVehicleTask) {
        this.searchTask = searchVehicleTask;
    }
}
