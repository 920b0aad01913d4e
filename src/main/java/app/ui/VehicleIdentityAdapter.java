/*
 * ArrayAdapter that shows vehicle identities as rows with a bold description and a lighter "VIN -
 * make model year" line. getView inflates a row once and attaches a click listener and a
 * ViewHolder as its tag. On every bind it reuses that holder to set the text and record which
 * vehicle the row now shows.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fleet.ui.BaseTtActivity;
import app.core.TypefaceCache;

import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class VehicleIdentityAdapter extends ArrayAdapter<BWVehicleIdentity> {
    public VehicleSelectListener selectListener;

    /**
     * Per-row cache of the two text views plus the vehicle bound last, stored as the row's tag.
     */
    public class ViewHolder {
        public BWVehicleIdentity vehicle;
        public TextView titleView;
        public TextView detailView;
    }

    /**
     * Declares no methods; the adapter only stores the listener it is given.
     */
    public interface VehicleSelectListener {
    }

    public VehicleIdentityAdapter(BaseTtActivity context, ArrayList<BWVehicleIdentity> vehicles, VehicleSelectListener listener) {
        // The application context is passed to ArrayAdapter. Layout resource 0 is not used because
        // getView inflates its own layout.
        super(context.getApplicationContext(), 0, vehicles);
        selectListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.fragment_vehicle_identity_picker_item, parent, false);

            Context context = getContext();
            if (context != null) {
                Typeface light = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");
                Typeface medium = TypefaceCache.loadTypeface(context, "fonts/Lato-Bold.ttf");

                LinearLayout mainLinearLayout = convertView.findViewById(R.id.main_linear_layout);
                // The listener is built once per inflated view and gets that view, so a recycled
                // row keeps the same listener.
                mainLinearLayout.setOnClickListener(new VehicleClickListener(this, convertView));

                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = convertView.findViewById(R.id.vin_edit_text);
                viewHolder.titleView.setTypeface(medium);
                viewHolder.detailView = convertView.findViewById(R.id.description_edit_text);
                viewHolder.detailView.setTypeface(light);

                convertView.setTag(viewHolder);
            }
        }

        BWVehicleIdentity item = getItem(position);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Context context = getContext();
        // Set on every bind, including null items, so a recycled row never keeps the previous
        // vehicle.
        viewHolder.vehicle = item;
        // A null item clears the title and detail text.
        if (item == null) {
            viewHolder.titleView.setText("");
            viewHolder.detailView.setText("");
        } else {
            viewHolder.titleView.setText(item.getDescriptionString(context));
            viewHolder.detailView.setText(item.getVinString(context) + " - " + item.getMakeModelYearString(context));
        }

        return convertView;
    }


}
