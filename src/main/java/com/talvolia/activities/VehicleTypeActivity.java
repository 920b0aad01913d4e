/*
 * Collects the make, model and year of a vehicle on a themed form and submits them. onCreate
 * builds the two spinners, the model field, a hidden loading indicator and a hidden error text,
 * and styles them from the ThemeManager that getSettings looks up lazily. The Next button checks
 * the input, shows the indicator and posts a VehicleType through FleetManager. It passes a
 * VehicleTypeSaveListener that holds the vehicle store and a UI listener. That listener's
 * callbacks run on the UI thread: one shows a launch error, the other opens LauncherActivity and
 * finishes this screen.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VehicleStore;
import app.service.VehicleTypeSaveListener;
import app.core.TypefaceCache;

import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;
import com.mivaren.context.VehicleType;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.aaafoundation.fleet.R;

public class VehicleTypeActivity extends Activity {

    /**
     * Cached theme service; read it through getSettings, which fills it on first use.
     */
    public ThemeManager settings;

    public Button nextButton;
    /**
     * Looked up on the first valid Next tap and reused on later taps.
     */
    public VehicleStore vehicleService;
    public Spinner makeSpinner;
    public EditText modelEditText;
    public Spinner yearSpinner;
    public AVLoadingIndicatorView loadingIndicator;
    public TextView errorTextView;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up service 29 once through the application-wide ServiceFactory and caches it, so
     * repeated calls in onCreate share one instance.
     */
    public final ThemeManager getSettings() {
        if (this.settings == null) {
            ServiceFactory serviceLocator = ServiceFactory.getInstance(this.getApplicationContext());
            this.settings = (ThemeManager) serviceLocator.getService(29);
        }
        return this.settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_type_layout);

        getWindow().setBackgroundDrawable(getSettings().landingBackgroundDrawable);
        ImageView logo = (ImageView)findViewById(R.id.logo);
        logo.setImageDrawable(getSettings().landingLogoDrawable);

        // One typeface is shared by the title label, the model field, the error text and the Next
        // button.
        Typeface typeface = TypefaceCache.loadTypeface(this, "fonts/Lato-Regular.ttf");

        TextView vehicleForTrip = (TextView) findViewById(R.id.text_view_vehicle_type);
        vehicleForTrip.setTypeface(typeface);

        // setup make spinner (drop down)
        this.makeSpinner = (Spinner) findViewById(R.id.spinner_make);

        ArrayList<String> vehicleMakes = VehicleStore.getVehicleMakes(getApplicationContext()) ;
        ArrayAdapter<String> makeAdapter =
            new ArrayAdapter<String>(this, R.layout.make_spinner_item, vehicleMakes);
        // The closed spinner uses make_spinner_item, and the open list uses the platform's
        // standard dropdown row.
        makeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.makeSpinner.setAdapter(makeAdapter);

        // setup model text field

        this.modelEditText = (EditText) findViewById(R.id.edit_text_model);
        this.modelEditText.setTypeface(typeface);

        // setup year spinner (drop down)
        this.yearSpinner = (Spinner) findViewById(R.id.spinner_year);

        // Vehicle years go from now (max) to 1990 in descending order
        ArrayList<String> vehicleYears = new ArrayList<String>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // The loop adds currentYear - 1990 + 1 entries and is never empty, so position 0, the
        // spinner's first item, is the current year.
        for (int year = currentYear; year >= 1990 ; --year) {
            vehicleYears.add(String.valueOf(year));
        }

        ArrayAdapter<String> yearAdapter =
                new ArrayAdapter<String>(this, R.layout.make_spinner_item, vehicleYears);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.yearSpinner.setAdapter(yearAdapter);

        // Loading indicator (hidden by default, shown while doing work)
        this.loadingIndicator = (AVLoadingIndicatorView) findViewById(R.id.av_loading_indicator);
        // INVISIBLE rather than GONE keeps the indicator's space in the layout, so showing it
        // later does not shift the form.
        this.loadingIndicator.setVisibility(View.INVISIBLE);

        // Error text
        this.errorTextView = (TextView) findViewById(R.id.text_view_error);
        this.errorTextView.setTypeface(typeface);
        this.errorTextView.setVisibility(View.INVISIBLE);

        // Next button, starts the app
        this.nextButton = (Button) findViewById(R.id.button_next);
        this.nextButton.setTypeface(typeface);
        getSettings().styleButton(this.nextButton);
        this.nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hides any earlier error before the input is checked again.
                VehicleTypeActivity.this.errorTextView.setVisibility(View.INVISIBLE);

                String selection = (String) VehicleTypeActivity.this.makeSpinner.getSelectedItem();
                // A null selection, as with an empty make list, becomes the empty string; make is
                // not checked any further.
                String make = selection != null ? selection : "";
                String model = VehicleTypeActivity.this.modelEditText.getText().toString().trim();
                selection = (String) VehicleTypeActivity.this.yearSpinner.getSelectedItem();
                // Each year entry is String.valueOf of an int, so parsing gives that year back.
                int year = Integer.parseInt(selection);

                // Needs a model that is not blank after trimming and a positive year. Listed years
                // are never below 1990, so in practice only the model can fail: "  " trims to ""
                // and shows the form error.
                if (!(model.length() > 0 && year > 0))
                {
                    String msg = getString(R.string.form_vehicle_type_error);
                    VehicleTypeActivity.this.errorTextView.setText(msg);
                    VehicleTypeActivity.this.errorTextView.setVisibility(View.VISIBLE);
                }
                else {
                    VehicleTypeActivity.this.loadingIndicator.setVisibility(View.VISIBLE);

                    // save results to service
                    if (vehicleService == null) {
                        ServiceFactory serviceLocator = ServiceFactory.getInstance(getApplicationContext());
                        vehicleService = (VehicleStore) serviceLocator.getService(17);
                    }

                    // Both callbacks post their work with runOnUiThread, so the view changes run
                    // on the main thread whatever thread reports the result.
                    VehicleStore.VehicleMakesListener listener = new VehicleStore.VehicleMakesListener() {
                        @Override
                        public void onError(final String errorMessage) {
                            VehicleTypeActivity.this.runOnUiThread(new Runnable() { public void run() {
                                VehicleTypeActivity.this.loadingIndicator.setVisibility(View.INVISIBLE);

                                // The errorMessage passed in is not shown; the user always sees
                                // the fixed launch_error text.
                                String msg = getString(R.string.launch_error);
                                VehicleTypeActivity.this.errorTextView.setText(msg);
                                VehicleTypeActivity.this.errorTextView.setVisibility(View.VISIBLE);

                            } });
                        }

                        @Override
                        public void onSuccess() {
                            VehicleTypeActivity.this.runOnUiThread(new Runnable() { public void run() {
                                VehicleTypeActivity.this.loadingIndicator.setVisibility(View.INVISIBLE);

                                Intent intent = new Intent(VehicleTypeActivity.this, LauncherActivity.class);
                                // CLEAR_TOP with SINGLE_TOP brings back an existing
                                // LauncherActivity in the task and removes the activities above
                                // it, instead of stacking a new instance.
                                intent.addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                                // The stay animation on both sides makes the switch to the
                                // launcher appear without a slide.
                                overridePendingTransition(R.anim.stay, R.anim.stay);
                                VehicleTypeActivity.this.finish();

                            } });
                        }
                    };
                    Diag.d("VehicleService", "setVehicleType...");
                    // The type carries the device's language code. The save listener gets the
                    // vehicle store, the same make, model and year, and the UI listener above.
                    FleetManager.PostVehicleType(new VehicleType(make, model, year, Locale.getDefault().getLanguage()),
                            new VehicleTypeSaveListener(vehicleService, make, model, year, listener));
                }

            }
        });

    }
}
