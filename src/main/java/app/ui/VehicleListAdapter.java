/*
 * Array adapter that shows each vehicle identity as its description text. A new row is inflated
 * once, gets the font, a VehicleTagClickListener on its main layout and a ViewHolder stored as the
 * view tag. Every getView call then binds the item at the position to that holder.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;

import com.talvolia.datamodel.BWVehicleIdentity;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class VehicleListAdapter extends ArrayAdapter<BWVehicleIdentity> {

    public BaseTtActivity activity;

    public VehicleListAdapter(BaseTtActivity activity, ArrayList<BWVehicleIdentity> vehicleIds) {
        // The base adapter gets the application context, while the activity is kept for font
        // loading.
        super(activity.getApplicationContext(), 0, vehicleIds);
        this.activity = activity;
    }

    public class ViewHolder {
        public TextView textView;
        /**
         * Holds the last non-null vehicle bound to this row.
         */
        public BWVehicleIdentity vehicle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row setup runs only for new views; a recycled convertView already has its listener and
        // holder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_vehicle, parent, false);
            Typeface font = TypefaceCache.loadTypeface(activity, "fonts/Lato-Regular.ttf");
            LinearLayout linearLayout = convertView.findViewById(R.id.main_linear_layout);
            linearLayout.setOnClickListener(new VehicleTagClickListener(this, convertView));
            ViewHolder holder = new ViewHolder();

            TextView textView = convertView.findViewById(R.id.vin_edit_text);
            textView.setTypeface(font);
            holder.textView = textView;

            convertView.setTag(holder);
        }

        BWVehicleIdentity vehicle = getItem(position);
        ViewHolder holder = (ViewHolder)convertView.getTag();

        // A null item blanks the text; holder.vehicle is replaced only when the item is non-null.
        if (vehicle == null) {
            holder.textView.setText("");
        } else {
            holder.vehicle = vehicle;
            holder.textView.setText(vehicle.getDescriptionString(getContext()));
        }

        return convertView;
    }
}
