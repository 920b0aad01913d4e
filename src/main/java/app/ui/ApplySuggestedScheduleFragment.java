/*
 * Shows whether a suggested work schedule has been applied to the schedule in use, with both
 * schedules read from ScheduleParcel arguments. initViews unpacks the two schedules, styles the
 * views and sets the starting button state. A click copies the suggested work hours into the used
 * schedule, saves it on a background executor, refreshes the button state and tells the host
 * activity. updateButtons chooses between three states and relies on initViews having found both
 * views first.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.BackgroundExecutor;
import app.core.ScheduleChangeListener;
import app.core.TypefaceCache;
import app.datamodel.parcel.ScheduleParcel;
import app.service.OrganizationService;
import app.service.ScheduleSaveListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.datamodel.BWSchedule;

import org.aaafoundation.fleet.R;

public class ApplySuggestedScheduleFragment extends BaseFragment {

    /**
     * Argument keys under which callers store ScheduleParcel values; a missing parcel leaves the
     * matching schedule field null.
     */
    public static final String KEY_USED = "KeyScheduleUsed";
    public static final String KEY_SUGGESTED = "KeyScheduleSuggested";

    // data used by the fragment
    public BWSchedule usedSchedule;
    private BWSchedule suggestedSchedule;

    // views used by the fragment
    private Button applyButton;
    private TextView appliedLabel;

    // listeners
    private ScheduleChangeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity gets schedule change callbacks only if it implements
            // ScheduleChangeListener; otherwise the cast fails and listener stays null, so clicks
            // still save but notify nobody.
            this.listener = (ScheduleChangeListener) context;
        } catch(ClassCastException cce) {
            this.listener = null;
        }
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_apply_suggested_schedule; }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {

        // read arguments
        final ScheduleParcel usedParcel = this.getArguments().getParcelable(KEY_USED);
        if (usedParcel != null) {
            this.usedSchedule = usedParcel.value;
        }
        final ScheduleParcel suggestedParcel = this.getArguments().getParcelable(KEY_SUGGESTED);
        if (suggestedParcel != null) {
            this.suggestedSchedule = suggestedParcel.value;
        }

        final ThemeManager theme = this.getThemeManager();
        final Typeface regularTypeface = TypefaceCache.loadTypeface(this.getActivity(), "fonts/Lato-Regular.ttf");

        this.applyButton = (Button) rootView.findViewById(R.id.button_apply_suggested);
        theme.styleButtonForTheme(this.applyButton);
        this.applyButton.setTypeface(regularTypeface);

        this.applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The copy runs first so that the background save and the refresh below both work
                // on the updated hours.
                ApplySuggestedScheduleFragment.this.usedSchedule.copyWorkHoursFrom(ApplySuggestedScheduleFragment.this.suggestedSchedule);
                // save the updated schedule in the background
                final OrganizationService service = ApplySuggestedScheduleFragment.this.getIdentityManager();
                final BWSchedule schedule = ApplySuggestedScheduleFragment.this.usedSchedule;
                if (schedule != null) {
                    BackgroundExecutor.execute(new ScheduleSaveListener(service, schedule));
                }
                ApplySuggestedScheduleFragment.this.updateButtons();
                // The listener receives the used schedule after the copy, together with the
                // suggestion it was copied from.
                if (listener != null) {
                    listener.onScheduleChanged(ApplySuggestedScheduleFragment.this.usedSchedule,
                            ApplySuggestedScheduleFragment.this.suggestedSchedule);
                }
            }

        });

        this.appliedLabel = (TextView) rootView.findViewById(R.id.textview_apply_suggested);
        this.appliedLabel.setTypeface(regularTypeface);

        this.updateButtons();

    }

    /**
     * No suggestion hides both views; a used schedule that matches the suggestion shows only the
     * applied label; any other case shows only the apply button. GONE takes the hidden view out of
     * the layout.
     */
    public void updateButtons() {
        if (this.suggestedSchedule == null) {
            this.applyButton.setVisibility(View.GONE);
            this.appliedLabel.setVisibility(View.GONE);
        } else if (this.usedSchedule.isMatching(this.suggestedSchedule)) {
            this.applyButton.setVisibility(View.GONE);
            this.appliedLabel.setVisibility(View.VISIBLE);
        } else {
            this.applyButton.setVisibility(View.VISIBLE);
            this.appliedLabel.setVisibility(View.GONE);
        }
    }

}
