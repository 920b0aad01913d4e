/*
 * Lets the user find or register a vehicle by VIN and attach it to a job in one organisation. Each
 * edit of the VIN field re-checks the add button, which is enabled only for 17 to 21 uppercase
 * letters or digits. The same edit starts a debounced SearchVehicleTask that runs 500 ms after the
 * last change. Pressing add registers the VIN through FleetManager and then calls addVehicleToJob
 * with the returned vehicle. JobVehicleUpdateCallback finally hands that vehicle to the host's
 * OnVehicleSelectedListener. A scanner activity can fill the field instead of typing.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.service.JobManager;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VehicleIdentityQueryHandler;
import app.service.VehicleStore;
import app.service.VehicleUpdateListener;
import app.util.AppUtils;

import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

@SuppressWarnings("WeakerAccess")
public class AddVehicleToJobFragment extends BaseFragment implements VehicleIdentityAdapter.VehicleSelectListener {

    /**
     * Implemented by the host activity and captured in onAttach; JobUpdateSuccessTask calls it
     * once the job update succeeds.
     */
    public interface OnVehicleSelectedListener {
        void onVehicleSelected(BWVehicleIdentity vehicle);
    }

    /**
     * Matches the scanner result in onActivityResult to the launch from the scan button.
     */
    private static final int RequestCodeVINScan = 25638;

    public OnVehicleSelectedListener listener = null;
    public EditText vinEditText;
    public Button addButton;
    public ListView listView;
    public VehicleIdentityAdapter adapter;
    public int orgId;
    public int jobId;
    public AVLoadingIndicatorView loadingIndicator;

    /**
     * Bound to the main looper so queued search tasks run on the UI thread and can be cancelled
     * with removeCallbacks before they start.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The search waiting out its delay; SearchVehicleTask sets it back to null when it runs.
     */
    public Runnable searchRunnable;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_vehicle_to_job;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {
        ThemeManager tm = getThemeManager();

        Typeface font = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");

        // Both ids fall back to 0 when the argument is absent; getArguments() must not be null
        // here.
        orgId = getArguments().getInt("keyOrgId", 0);
        jobId = getArguments().getInt("keyJobId", 0);

        ImageView scanButton = view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                Intent scannerInt = new Intent(activity, VINScannerActivity.class);
                startActivityForResult(scannerInt, RequestCodeVINScan);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        addButton = view.findViewById(R.id.add_button);
        addButton.setTypeface(font);
        // Stays disabled until the text watcher sees a VIN of valid form.
        addButton.setEnabled(false);
        tm.styleButtonForTheme(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no host listener the result could not be reported, so the click does
                // nothing.
                if (listener == null) {
                    return;
                }
                ((BaseTtActivity) getActivity()).hideKeyboard();
                vinEditText.clearFocus();
                String vin = vinEditText.getText().toString().trim();

                showProgressDialog();
                VehicleStore vehicleStore = getAccountManager();
                Objects.requireNonNull(vehicleStore);
                // The VIN goes in as both the first and third arguments, with an empty fourth.
                // VehicleIdentityQueryHandler relays the outcome to the VehicleLookupListener
                // below.
                FleetManager.RegisterVehicleIdentity(vin, orgId, vin, "",
                        new VehicleIdentityQueryHandler(vehicleStore, vin, orgId, new VehicleStore.VehicleLookupListener() {
                            @Override
                            public void onError(String errorType) {
                                postToActivity(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        Toast toast = Toast.makeText(getActivity(), getText(R.string.error_register_vehicle), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 100);
                                        toast.show();
                                    }
                                });
                            }

                            @Override
                            public void onVehicle(final BWVehicleIdentity vehicle) {
                                // The progress dialog is not dismissed here; addVehicleToJob shows
                                // it again, and JobUpdateSuccessTask or JobUpdateErrorTask closes
                                // it.
                                postToActivity(new Runnable() {
                                    @Override
                                    public void run() {
                                        addVehicleToJob(vehicle);
                                    }
                                });
                            }
                        }));
            }
        });

        vinEditText = view.findViewById(R.id.vin_edit_text);
        vinEditText.setTypeface(font);
        vinEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String matchedString = vinEditText.getText().toString().trim();

                boolean enabled;
                if (matchedString == null) {
                    enabled = false;
                } else {
                    // Whole-string match after trimming. Example: 17 characters of A-Z and 0-9
                    // enable the button. 16 or 22 characters, any lowercase letter or an inner
                    // space disable it.
                    Pattern pattern = Pattern.compile("^[A-Z0-9]{17,21}$");
                    Matcher matcher = pattern.matcher(matchedString);
                    enabled = matcher.matches();
                }
                addButton.setEnabled(enabled);

                // Runs on every edit, even when the text is not a valid VIN, so partial input
                // still filters the list.
                searchVehicles(matchedString);
            }
        });

        listView = view.findViewById(R.id.list_view);
        adapter = new VehicleIdentityAdapter((BaseTtActivity) getActivity(), new ArrayList<>(), this);
        listView.setAdapter(adapter);

        loadingIndicator = view.findViewById(R.id.av_loading_indicator);
        loadingIndicator.setVisibility(View.GONE);

        // Starts an initial search with an empty query.
        searchVehicles("");

    }

    /**
     * Shows the spinner, hides the list, cancels any pending search, then schedules a new one 500
     * ms later. Example: keystrokes 100 ms apart each replace the previous task, so only the last
     * query runs, 500 ms after the final key.
     */
    public final void searchVehicles(String query) {
        loadingIndicator.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        if (searchRunnable != null) {
            handler.removeCallbacks(searchRunnable);
        }
        // The task reaches the fragment through a WeakReference, so a queued search does not keep
        // a destroyed fragment alive; it returns early once the reference is cleared.
        searchRunnable = new SearchVehicleTask(this, new WeakReference(this), query);
        handler.postDelayed((Runnable) searchRunnable, 500); // Debounce
    }

    /**
     * Shows progress and asks FleetManager to set the job's vehicle. VehicleUpdateListener passes
     * the result to JobVehicleUpdateCallback, which posts the success or error task.
     */
    public void addVehicleToJob(final BWVehicleIdentity vehicle) {
        showProgressDialog();
        JobManager jobManager = getJobManager();
        Objects.requireNonNull(jobManager);
        FleetManager.UpdateJobVehicle(jobId, vehicle.getId(),
                new VehicleUpdateListener(jobManager, jobId, vehicle,
                        new JobVehicleUpdateCallback(this, vehicle)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == RequestCodeVINScan) {
            String scanResult = null;
            // A cancelled scan or a missing intent leaves scanResult null, and the field keeps its
            // text.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                scanResult = intent.getStringExtra("SCAN_RESULT");
            }
            if (scanResult != null) {
                // The first VIN in the scanned text is filled in; with none the field is cleared.
                // setText fires afterTextChanged, which re-checks the add button and starts a
                // search.
                vinEditText.setText(AppUtils.findScannedVin(scanResult));
                vinEditText.clearFocus();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement OnVehicleSelectedListener is accepted; listener stays
        // null and the add button does nothing.
        super.onAttach(context);
        try {
            listener = (OnVehicleSelectedListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
