/*
 * initViews reads the organization from the keyOrg argument and wires the scan button to
 * VINScannerActivity with request code 25638. It enables the add button only while the trimmed VIN
 * matches 17 to 21 uppercase letters or digits. Add registers the vehicle through FleetManager
 * with a VehicleIdentityQueryHandler. The result is posted to the activity and either shows an
 * error toast or clears the fields and tells the listener. onActivityResult puts a scanned VIN
 * into the field, which re-runs the same validation. onAttach sets the listener when the host
 * implements the interface.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvolia.activities.VINScannerActivity;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;

import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

import app.core.TypefaceCache;
import app.datamodel.parcel.OrganizationParcel;
import app.datamodel.parcel.ParcelWrapper;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.VehicleIdentityQueryHandler;
import app.service.VehicleStore;
import app.util.AppUtils;

/**
 * Lets the user type or scan a VIN and registers the vehicle with an organization.
 */

public class VinEditorFragment extends BaseFragment {
    public interface VehicleRegistrationListener {
        void onVehicleRegistered(BWOrganization organization, BWVehicleIdentity vehicle);
    }

    public BWOrganization organization;
    public EditText vinEdit;
    public Button addButton;

    /**
     * Null when the host does not implement the interface, and then the add click does nothing.
     */
    public VehicleRegistrationListener listener = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_vin_editor;
    }

    @Override
    public void initViews(final ServiceFactory services, final View view) {
        ThemeManager themeManager = getThemeManager();
        Typeface regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        Bundle args = getArguments();
        // Without an organization parcel the method returns before any view is wired, and vinEdit
        // and addButton stay null.
        ParcelWrapper parcel = (OrganizationParcel) args.getParcelable("keyOrg");
        if (parcel == null) {
            return;
        }
        organization = (BWOrganization) parcel.value;

        LinearLayout labelLayout = (LinearLayout)view.findViewById(R.id.label_layout);
        // The label row is hidden. Its text is never read for registration and is only cleared on
        // success.
        labelLayout.setVisibility(View.GONE);

        TextView labelText = (TextView)view.findViewById(R.id.label_text_view);
        labelText.setTypeface(regularTypeface);
        final TextView labelEdit = (TextView)view.findViewById(R.id.label_edit_text);
        labelEdit.setTypeface(regularTypeface);

        ImageView scanButton = (ImageView)view.findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                Intent intent = new Intent(activity, VINScannerActivity.class);
                // This request code is the one onActivityResult matches to accept the scan.
                startActivityForResult(intent, 25638);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

        addButton = (Button)view.findViewById(R.id.add_button);
        addButton.setTypeface(regularTypeface);
        // The button starts disabled and is enabled only by the VIN watcher below.
        addButton.setEnabled(false);
        themeManager.styleButton(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both an organization and a listener are required; without either, the click is
                // ignored.
                if (organization != null && listener != null) {
                    ((BaseTtActivity)getActivity()).hideKeyboard();
                    vinEdit.clearFocus();
                    labelEdit.clearFocus();

                    // The VIN is trimmed the same way as in the watcher, so the value sent is the
                    // one that passed validation.
                    final String vin  = vinEdit.getText().toString().trim();
                    int organizationId = organization.getId();

                    showProgressDialog();
                    VehicleStore accountManager = getAccountManager();
                    VehicleStore.VehicleLookupListener callback = new VehicleStore.VehicleLookupListener() {
                        @Override
                        public void onError(String errorMessage) {
                            // Both outcomes run on the activity through postToActivity and dismiss
                            // the progress dialog first.
                            postToActivity(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    Toast toast = Toast.makeText(getActivity(), getText(R.string.error_register_vehicle), Toast.LENGTH_LONG);
                                    // The toast is centered and shifted 100 pixels down.
                                    toast.setGravity(Gravity.CENTER, 0, 100);
                                    toast.show();
                                }
                            });
                        }

                        @Override
                        public void onVehicle(final BWVehicleIdentity vehicle) {
                            postToActivity(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    // Clearing the VIN fires the watcher and disables the add
                                    // button again until a new valid VIN is entered.
                                    vinEdit.setText("");
                                    labelEdit.setText("");
                                    listener.onVehicleRegistered(organization, vehicle);
                                }
                            });
                        }
                    };
                    FleetManager.RegisterVehicleIdentity(vin, organizationId, vin, "",
                            new VehicleIdentityQueryHandler(accountManager, vin, organizationId, callback));
                }
            }
        });

        // vinEdit is assigned after the add listener is built. That listener reads the field only
        // on click, when it has been set.
        vinEdit = (EditText)view.findViewById(R.id.vin_edit_text);
        vinEdit.setTypeface(regularTypeface);
        vinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String vin = vinEdit.getText().toString().trim();
                // For example, 17 characters of uppercase letters and digits enable the button,
                // while 16 characters, 22 characters or any lowercase letter disable it.
                addButton.setEnabled(vin != null && Pattern.compile("^[A-Z0-9]{17,21}$").matcher(vin).matches());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 25638:
                String barCode = null;
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Only a successful result with data supplies a barcode. A cancel leaves the
                    // field unchanged.
                    barCode = intent.getStringExtra("SCAN_RESULT");
                }
                if (barCode != null) {
                    // The VIN extracted from the barcode goes into the field, and the watcher then
                    // decides whether add is enabled.
                    vinEdit.setText(AppUtils.findScannedVin(barCode));
                    vinEdit.clearFocus();
                }
                break;
            default:
                // Other request codes go to the base handler.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (VehicleRegistrationListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
