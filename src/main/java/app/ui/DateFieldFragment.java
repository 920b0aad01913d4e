/*
 * Shows one form field whose value is a date, stored as epoch milliseconds in identifier, with 0
 * meaning unset. initViews reads the title, the initial value and the required flag from the
 * fragment arguments. It shows the formatted date and a status bullet, then makes the whole view
 * open a DatePickerDialog. A picked date returns through a TimeCallback that updates the text,
 * identifier and hasValue, after which refreshBullet recolours the bullet. validate and
 * refreshBullet share one rule: the field passes when it has a value or is not required.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

import app.core.CancelCallbackListener;
import app.core.TimeCallback;
import app.core.TimeZoneDateSetListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class DateFieldFragment extends BaseFormFragment
{
    /**
     * Default for missing arguments; a stored date of 0 is treated as no value.
     */
    public static final int UNSET = 0;

    /**
     * Set once a date is shown, whether from the arguments or from the picker; nothing in this
     * class clears it again.
     */
    public boolean hasValue = false;

    public TextView valueView;
    public ImageView bulletView;

    public DateFieldFragment()
    {
    }

    // BaseFragment overrides

    @Override
    public int getLayoutId() { return R.layout.fragment_identity_field_date; }

    @Override
    public void initViews(ServiceFactory services, final View view)
    {
        Bundle args = getArguments();
        // Without arguments no views are looked up, so valueView and bulletView stay null and no
        // click listener is attached.
        if (args == null) {
            return;
        }

        // Keys are read as named: the int under KeyIdentifier goes to pageIndex, the millis under
        // KeyTimestampValue to identifier, and the boolean under KeyRequired to enabled, which
        // validate and refreshBullet treat as the required flag.
        pageIndex = args.getInt("KeyIdentifier", UNSET);
        identifier = args.getLong("KeyTimestampValue", UNSET);
        title = args.getString("KeyName", "");
        enabled = args.getBoolean("KeyRequired", false);

        Typeface font = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface boldFont = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        TextView fieldTitle = view.findViewById(R.id.id_text_view);
        fieldTitle.setTypeface(boldFont);
        fieldTitle.setText(title);

        bulletView = view.findViewById(R.id.id_image_view_bullet);

        valueView = view.findViewById(R.id.id_text_view_value);
        valueView.setTypeface(font);
        // Formats as the abbreviated month name, day and year in the device locale; the same flags
        // are used when a new date is picked.
        if (identifier != UNSET) {
            long value = identifier;
            String valueText = DateUtils.formatDateTime(getContext(), value,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
            valueView.setText(valueText);
            hasValue = true;
        }

        refreshBullet();

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final FragmentActivity activity = getActivity();

                long date;
                // Only a positive stored date seeds the picker, so a 0 value and any negative
                // value open the picker on the current time.
                if (identifier > 0) {
                    date = identifier;
                } else {
                    Calendar cal = Calendar.getInstance();
                    date = cal.getTimeInMillis();
                }

                TimeZone fieldTimeZone = TimeZone.getDefault();

                final TimeCallback timeCallback = new TimeCallback()
                {
                    @Override
                    public void onTimeSet(boolean cancel, long newDate)
                    {
                        // Results are dropped once the field's view is no longer shown, and
                        // cancellations are dropped too, so the previous value stays untouched.
                        if (!view.isShown()) {
                            return;
                        }

                        if (cancel) {
                            return;
                        }

                        String valueText = DateUtils.formatDateTime(getContext(), newDate,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
                        valueView.setText(valueText);

                        hasValue = true;
                        identifier = newDate;
                        refreshBullet();
                    }
                };

                // anchor supplies the year, 0-based month and day of month in fieldTimeZone, which
                // is the form DatePickerDialog expects for its initial selection.
                Calendar anchor = Calendar.getInstance();

                // Fallback case
                if (fieldTimeZone == null) {
                    fieldTimeZone = TimeZone.getDefault();
                }

                anchor.setTimeZone(fieldTimeZone);
                if (date != 0) {
                    anchor.setTimeInMillis(date);
                }

                WeakReference<FragmentActivity> ref = new  WeakReference<>(activity);
                // The activity is passed through a WeakReference, so the pending dialog listener
                // does not keep it alive on its own.
                final TimeZoneDateSetListener listener = new TimeZoneDateSetListener(ref, fieldTimeZone, timeCallback);
                final DatePickerDialog picker = new DatePickerDialog(activity, listener,
                        anchor.get(Calendar.YEAR),
                        anchor.get(Calendar.MONTH),
                        anchor.get(Calendar.DAY_OF_MONTH));

                picker.setMessage("");
                // A cancel is routed to timeCallback through CancelCallbackListener.
                picker.setOnCancelListener(new CancelCallbackListener(timeCallback));
                picker.show();
            }
        });
    }

    @Override
    public boolean validate()
    {
        // Example: a required field with no date fails, while an optional empty field passes.
        boolean valid = (hasValue || !enabled);

        return valid;
    }

    public final void refreshBullet()
    {
        // Returns while the fragment is detached, because loading the drawables needs a context.
        Context context = getContext();
        if (context == null) {
            return;
        }

        Drawable drawable;

        // This local shadows the field: the bullet is green when a date is set or the field is
        // optional, and red only for a required empty field.
        boolean hasValue = this.hasValue || !this.enabled;

        if (hasValue) {
            drawable = ContextCompat.getDrawable(context, R.drawable.bullet_green);
        } else {
            drawable = ContextCompat.getDrawable(context, R.drawable.bullet_red);
        }

        // Relies on initViews having found bulletView.
        bulletView.setImageDrawable(drawable);
        bulletView.requestLayout();
    }
}
