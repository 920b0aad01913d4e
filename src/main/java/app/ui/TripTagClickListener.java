/*
 * Opens a popup menu anchored at a trip card's tag button and tags the card's trip with the chosen
 * category through the adapter's TripService. Each menu item maps to a fixed tag string. Success
 * needs no UI change, while failure shows an error toast through the activity's runIfAlive.
 */
package app.ui;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.service.TripService;

import org.aaafoundation.fleet.R;

public class TripTagClickListener implements View.OnClickListener {

    public final TripCardAdapter host;
    public final TripCardAdapter.ViewHolder item;

    public TripTagClickListener(TripCardAdapter adapter, TripCardAdapter.ViewHolder viewHolder){
        this.host = adapter;
        this.item = viewHolder;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popup = new PopupMenu(host.activity, item.tagTripButton);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // DRIVER is the fallback, used for any menu item id not listed below.
                String tag = "DRIVER";
                int itemId = item.getItemId();
                switch(itemId){
                    case R.id.item_passenger:
                        tag = "PASSENGER";
                        break;
                    case R.id.item_water:
                        tag = "WATER";
                        break;
                    case R.id.item_public_transport:
                        tag = "PUBLIC_TRANSPORT";
                        break;
                    case R.id.item_other:
                        tag = "OTHER";
                        break;
                }

                // The MenuItem parameter shadows the item field, so the trip is reached through
                // TripTagClickListener.this.item. The trip's id is sent in string form.
                host.tripService.tagTrip(TripTagClickListener.this.item.trip.getId().toString(), tag, new TripService.TagCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFail(String error) {
                        // The toast, centred and 100 pixels down, is passed to the activity's
                        // runIfAlive instead of being shown directly.
                        host.activity.runIfAlive(new Runnable() {
                            @Override
                            public void run() {
                                Toast toastError = Toast.makeText(host.activity,
                                        host.activity.getText(R.string.error),
                                        Toast.LENGTH_LONG);
                                toastError.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 100);
                                toastError.show();
                            }
                        });

                    }
                });

                // Returning true marks the menu click as handled, whatever the tag request's
                // outcome.
                return true;
            }
        });
        // The menu is inflated into the popup after the listener is set and before the popup is
        // shown.
        popup.inflate(R.menu.menu_trip_tag);
        popup.show();
    }
}
