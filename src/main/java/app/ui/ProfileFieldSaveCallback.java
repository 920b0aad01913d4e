/*
 * Receives the string typed in a dialog and saves it as the value of one organization text field
 * of the user's identity. The child text is cleared first. FleetManager then sends the value with
 * a CompletionAdapter that forwards the result to an inline callback. On success the field model
 * takes the new value and the text shows it; on failure the text shows fallbackValue and a
 * send-error alert appears. The same originalValue is passed to every ProfileFragment text call.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldTextEnum;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.core.DialogStringCallback;
import app.service.CompletionAdapter;
import app.service.OrganizationService;
import app.util.AppUtils;

public class ProfileFieldSaveCallback implements DialogStringCallback {
    public final ProfileFragment profileFragment;
    public final String originalValue;
    public final BWOrgFieldTextEnum orgField;
    public final String fallbackValue;
    public final Context context;

    public ProfileFieldSaveCallback(
            ProfileFragment profileFragment,
            String originalValue,
            BWOrgFieldTextEnum orgField,
            String fallbackValue,
            Context context){

        this.profileFragment = profileFragment;
        this.originalValue = originalValue;
        this.orgField = orgField;
        this.fallbackValue = fallbackValue;
        this.context = context;
    }

    @Override
    public void onString(final String value) {
        OrganizationService organizationService = profileFragment.getIdentityManager();
        // Without an organization service nothing is cleared or sent, and the dialog's value is
        // dropped.
        if (organizationService == null) {
            return;
        }

        ProfileFragment.clearChildText(profileFragment, originalValue);

        int fieldId = orgField.getId();
        OrganizationService.VoidCallback outsideCallback = new OrganizationService.VoidCallback() {
            @Override
            public void onFailure(String errorMessage) {
                ProfileFragment.setChildText(profileFragment, fallbackValue, originalValue);
                AppUtils.showAlertSentError(context);
            }

            @Override
            public void onSuccess() {
                // The model keeps its old value until the call succeeds, so a failed save leaves
                // orgField unchanged.
                orgField.setCurrentValue(value);
                ProfileFragment.setChildText(profileFragment, value, originalValue);
            }
        };

        CompletionAdapter handler = new CompletionAdapter(organizationService, outsideCallback);
        FleetManager.SetMyIdentityOrgFieldText(fieldId, value, handler);
    }

}
