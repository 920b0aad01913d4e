package app.loma;

import com.mivaren.context.Location;

/**
 * Callback interface used for activity to LomaDetailFragment communications
 */
public interface LocationSelectListener {
    /**
     * Invoked when a selection was made in a detail fragment
     */
    void onLocationSelected(Location location);
}
