/*
 * Builds the contents of a Google Maps marker info window from the TelematicsEvent stored as the
 * marker's tag. Because getInfoWindow returns null, the map keeps its own frame and asks
 * getInfoContents for the inner view. getInfoContents inflates the event layout and picks a title
 * from the event type's ordinal. For the speeding case it adds a speed and duration line, then
 * formats the event time in the event's own time zone and maps severity onto a progress bar. The
 * activity given to the constructor supplies the resources, the fonts and the layout inflater.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.TypefaceCache;
import app.service.UnitFormatter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mivaren.context.TelematicsEvent;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

public class ActivityCallback implements GoogleMap.InfoWindowAdapter {
    public FragmentActivity activity;

    public ActivityCallback(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // The default window frame is kept; only its contents come from getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        /* Display event details in Popup window */
        ActivityCallback adapter = this;
        TelematicsEvent event = null;
        try {
            // A tag that is not a TelematicsEvent leaves event null. The window then shows no
            // view.
            event = (TelematicsEvent) marker.getTag();
        } catch (ClassCastException e) {
            event = null;
        }

        String title = "";
        String desc = "";
        // view stays null when there is no event. When both adapter methods return null, the map
        // falls back to its default info window.
        View view = null;
        if (event != null) {
            Resources res = adapter.activity.getResources();
            Typeface fontBold = TypefaceCache.loadTypeface(adapter.activity, "fonts/Lato-Bold.ttf");
            Typeface fontRegular = TypefaceCache.loadTypeface(adapter.activity, "fonts/Lato-Regular.ttf");

            view = adapter.activity.getLayoutInflater().inflate(R.layout.event_marker_info, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_date);
            TextView tvDetails = (TextView) view.findViewById(R.id.tv_details);
            tvTitle.setTypeface(fontBold);
            tvDate.setTypeface(fontRegular);
            tvDetails.setTypeface(fontRegular);

            // Cases are the ordinals of the event type
            switch (event.getType().ordinal()) {
                // Ordinals with no case here, such as 0, leave title and desc empty, so the window
                // shows only the label (if any) and the date.
                case 6: {
                    title = res.getString(R.string.Speeding);
                    String speedUnit = UnitFormatter.formatSpeed(adapter.activity, event.getSpeed());
                    String speedLimitUnit = UnitFormatter.formatSpeed(adapter.activity, event.getSpeedLimit());
                    // duration is in milliseconds. For example, 45000 is under a minute and gives
                    // the seconds text with 45. 120000 gives 2 minutes with remainder 0, so the
                    // minutes-only text is used. 125000 gives 2 minutes and 5 seconds.
                    long duration = event.getDuration();
                    long duration_remainder = (duration/1000)%60;
                    long duration_min = (duration/1000)/60;
                    String duration_str;
                    if (duration < 60000l) {
                        duration_str = res.getString(R.string.Speeding_details_sec, duration_remainder);
                    } else if (duration_remainder == 0) {
                        duration_str = res.getString(R.string.Speeding_details_min, duration_min);
                    } else {
                        duration_str = res.getString(R.string.Speeding_details_min_sec, duration_min, duration_remainder);
                    }
                    // Only this case sets desc, so every other type hides the details view further
                    // down.
                    desc = res.getString(R.string.Speeding_details, speedUnit, speedLimitUnit) + " (" + duration_str + ")";
                    break;
                }
                case 1: {
                    title = res.getString(R.string.Acceleration);
                    break;
                }
                case 2: {
                    title = res.getString(R.string.Brake);
                    break;
                }
                case 3: {
                    title = res.getString(R.string.Turn_left);
                    break;
                }
                case 4: {
                    title = res.getString(R.string.Turn_right);
                    break;
                }
                case 5: {
                    title = res.getString(R.string.Phone_movement);
                    break;
                }
            }

            String label = event.getLabel();
            // The label is appended in parentheses unless it is empty or already equals the title.
            // With an empty title this yields just " (label)".
            if (!label.isEmpty() && !title.equals(label)) {
                title += " (" + label + ")";
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(event.getTime());
            TimeZone timeZone = event.getTimeZone();
            // The Calendar is used only to choose a zone: the event's own zone, or the device
            // default when the event has none.
            calendar.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());

            int dateFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
            // The zone's offset at that instant is added to the UTC time, and the result is
            // formatted as "UTC". The text therefore shows the event's local wall-clock time; an
            // event at 12:00 UTC in a zone at +2 hours shows 14:00.
            long eventTimeWithOffset = event.getTime() + calendar.getTimeZone().getOffset(event.getTime());
            String datestring = DateUtils.formatDateRange(adapter.activity, new Formatter(new StringBuilder(50), Locale.getDefault()), eventTimeWithOffset, eventTimeWithOffset, dateFlags, "UTC").toString();

            tvTitle.setText(title);
            tvDate.setText(datestring);
            tvDetails.setText(desc);
            tvDetails.setVisibility(desc.isEmpty() ? View.GONE : View.VISIBLE);

            ProgressBar barSeverity = view.findViewById(R.id.pb_severity);
            // Severity range is [1.5, 4.7], convert it to range [0, 100]
            int percentage = (int) ((event.getSeverity() - 1.5) / (4.7 - 1.5) * 100.0);
            if (percentage < 0) {
                percentage = 0;
            } else if (percentage > 98) { // Leave room for the secondary progress
                percentage = 98;
            }
            barSeverity.setProgress(percentage);
            // The secondary progress is always 2 above the primary, so it lies between 2 and 100.
            barSeverity.setSecondaryProgress(percentage + 2);
        }

        return view;
    }
}
