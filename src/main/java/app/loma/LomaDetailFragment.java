/*
 * Shows three lines of detail for one Location read from the arguments. The first line gives the
 * state with local time and UTC offset. The second gives coordinates plus the first part of the
 * address, and the third gives a formatted distance. A missing address is looked up through
 * AppUtils.runWithValidPoint and appended when it arrives. Tapping the view passes the location to
 * the host's LocationSelectListener, which onAttach takes from the context.
 */
package app.loma;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.TripEndCallbacks;
import app.service.UnitFormatter;
import app.ui.BaseFragment;

import com.mivaren.context.Location;
import com.mivaren.context.Point;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.aaafoundation.fleet.R;

public class LomaDetailFragment extends BaseFragment {

    /**
     * One formatter is shared by all instances, and initViews sets it to each location's time zone
     * before formatting.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("EEE M/dd hh:mm a", Locale.US);
    public LocationSelectListener listener = null;

    public LomaDetailFragment() {
    }

    @Override
    public void initViews(ServiceFactory sf, View v) {
        UnitFormatter uf = (UnitFormatter) sf.getService(10);
        // The arguments must hold a LocationParcel under this key and a double under "keyDist".
        LocationParcel locationParcel =  getArguments().getParcelable("keyLocationEvent");
        final Location location = locationParcel.value;
        Typeface myTypeface = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        TextView tv;

        tv = (TextView) v.findViewById(R.id.loma_first_line);
        tv.setTypeface(myTypeface);

        String stateStr = location.StateStr();

        // Only the first letter is uppercased: "NEW JERSEY" becomes "New jersey".
        stateStr = stateStr.substring(0, 1).toUpperCase() + stateStr.substring(1).toLowerCase();
        Calendar cal = Calendar.getInstance(location.tz);
        cal.setTimeInMillis(location.ts);

        timeFormat.setTimeZone(location.tz);

        // The offset is taken at the location's own instant, so daylight saving is applied.
        // Example: -18000000 ms becomes -18000 s, then 18000 once the sign is split off, then 300
        // minutes, which gives 5 hours 0 minutes and "UTC-05:00".
        int offset = location.tz.getOffset(location.ts)/1000;
        boolean isPositive = (offset >= 0);
        if (!isPositive) {
            offset = -offset;
        }
        offset /= 60;
        int offsetHours = offset / 60;
        int offsetMinutes  = offset % 60;

        String utcOffsetString = String.format(
                "UTC" + (isPositive ? "+" : "-") +
                        "%02d:%02d", offsetHours, offsetMinutes);

        String time = timeFormat.format(cal.getTime())
                + " - " + utcOffsetString;

        tv.setText(stateStr + " - " + time);

        tv = (TextView) v.findViewById(R.id.loma_second_line);
        tv.setTypeface(myTypeface);

        DecimalFormat decimalFormat = new DecimalFormat("0.0000");

        tv.setText("(" + decimalFormat.format(location.lat) + "|" +
                decimalFormat.format(location.lng) + ") - ");

        final TextView finalTv = tv; // used in finalTv.append()

        if(location.address == null) {

            // The looked-up address is appended through postToActivity, after the coordinates
            // already set on this line.
            app.util.AppUtils.runWithValidPoint(getActivity(), new Point(location.lat,
                            location.lng), new TripEndCallbacks() {
                        @Override
                        public void setEndAddress(String address) {
                            postToActivity(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the text before the first comma is kept: "12 Main St,
                                    // Springfield" shows "12 Main St".
                                    finalTv.append(address.split(",")[0]);
                                }
                            });
                        }

                        // If the lookup is cancelled, the line keeps only the coordinates and the
                        // trailing " - ".
                        @Override
                        public void onCancel() {
                        }
                    }
            );
        } else {
            tv.append(location.address.split(",")[0]);
        }

        double dist = getArguments().getDouble("keyDist");
        tv = (TextView) v.findViewById(R.id.loma_third_line);
        tv.setTypeface(myTypeface);
        tv.setText(UnitFormatter.formatDistance(getContext(), dist));

        // notify the host activity of the tapped location
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLocationSelected(location);
                }
            }
        });
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // A host that does not implement LocationSelectListener leaves the listener null, so taps
        // are ignored.
        try {
            listener = (LocationSelectListener) ctx;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_loma;
    }
}
