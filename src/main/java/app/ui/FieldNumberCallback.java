/*
 * Applies a number the user picked to one organisation field of the user's identity, and shows the
 * result in a ProfileFragment label. onValue clears the label while the request is pending. On
 * success it stores and shows the new value; on failure it restores the old value and shows an
 * alert.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.core.IntValueCallback;
import app.service.FailureCallbackAdapter;
import app.service.OrganizationService;
import app.util.AppUtils;

public class FieldNumberCallback implements IntValueCallback {

    public final ProfileFragment fragment;
    public final String label;
    public final BWOrgFieldNumber orgField;
    public final Double currentValue;
    public final Context context;

    public FieldNumberCallback(ProfileFragment fragment, String label, BWOrgFieldNumber orgField, Double currentValue, Context context) {
        this.fragment = fragment;
        this.label = label;
        this.orgField = orgField;
        this.currentValue = currentValue;
        this.context = context;
    }

    @Override
    public void onValue(int value) {
        // Without the service there is nothing to build the failure adapter from, so the picked
        // value is dropped and the label is left untouched.
        OrganizationService orgService = this.fragment.getIdentityManager();
        if (orgService == null)
            return;
        ProfileFragment.clearChildText(this.fragment, this.label);
        FleetManager.SetMyIdentityOrgFieldNumber(this.orgField.getId(), (double) value, new FailureCallbackAdapter(orgService, new OrganizationService.VoidCallback() {

            @Override
            public void onFailure(String errorMsg) {
                // Restores the value captured at construction. Because it is a Double it prints
                // as, for example, "3.0", while the success branch prints the int as "3".
                ProfileFragment.setChildText(FieldNumberCallback.this.fragment, String.valueOf(FieldNumberCallback.this.currentValue), FieldNumberCallback.this.label);
                AppUtils.showAlertSentError(FieldNumberCallback.this.context);
            }

            @Override
            public void onSuccess() {
                FieldNumberCallback.this.orgField.setCurrentValue(value);
                ProfileFragment.setChildText(FieldNumberCallback.this.fragment, String.valueOf(value), FieldNumberCallback.this.label);
            }
        }));
    }
}
