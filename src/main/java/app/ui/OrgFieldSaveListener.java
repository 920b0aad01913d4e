/*
 * Saves a profile's organization text field after the user enters text in a dialog. The displayed
 * text is cleared first and the typed value is sent through FleetManager. The outcome comes back
 * through a CompletionAdapter bound to the identity manager, which either stores and shows the new
 * value or restores the text and raises an alert.
 */
package app.ui;

import android.content.Context;

import app.core.DialogStringCallback;
import app.service.CompletionAdapter;
import app.service.OrganizationService;

import com.talvolia.datamodel.BWOrgFieldText;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class OrgFieldSaveListener implements DialogStringCallback {
    public final ProfileFragment fragment;
    public final String oldValue;
    public final BWOrgFieldText field;
    public final String newValue;
    public final Context context;

    public OrgFieldSaveListener(ProfileFragment profileFragment, String oldValue, BWOrgFieldText orgFieldText, String value, Context context){
        this.fragment = profileFragment;
        this.oldValue = oldValue;
        this.field = orgFieldText;
        this.newValue = value;
        this.context = context;
    }

    @Override
    public void onString(final String value) {
        OrganizationService service = fragment.getIdentityManager();
        // Without an identity manager, nothing is cleared or sent.
        if (service == null) return;

        ProfileFragment.clearChildText(fragment, oldValue);

        FleetManager.SetMyIdentityOrgFieldText(field.getId(), value, new CompletionAdapter(service, new OrganizationService.VoidCallback() {
            @Override
            public void onSuccess() {
                // Update associated Org text field value on success
                field.setCurrentValue(value);
                // UI success completion
                ProfileFragment.setChildText(fragment, value, oldValue);
            }

            @Override
            public void onFailure(String error) {
                // On failure, the text shown is the value given to the constructor, not the one
                // just typed, and an error alert is raised.
                ProfileFragment.setChildText(fragment, newValue, oldValue);
                app.util.AppUtils.showAlertSentError(context);
            }
        }));
    }
}
