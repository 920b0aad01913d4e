/*
 * Saves the text entered in the profile title dialog through FleetManager.UpdateMyIdentity. The
 * row named by fieldId is cleared while the request runs. On success it shows the new text; on
 * failure it gets back the earlier value and an alert is shown. value holds the text from before
 * the dialog opened so that it can be restored.
 */
package app.ui;

import android.content.Context;

import app.core.DialogStringCallback;
import app.service.CallbackCompletionListener;
import app.service.OrganizationService;
import app.util.AppUtils;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class IdentityUpdateCallback implements DialogStringCallback {
    public final Context context;
    public final ProfileFragment fragment;
    public final String fieldId;
    public final String value;

    public IdentityUpdateCallback(ProfileFragment f, String id, String v, Context ctx) {
        fragment = f;
        this.fieldId = id;
        this.value = v;
        this.context = ctx;
    }

    @Override
    public void onString(String newValue) {
        OrganizationService m = fragment.getIdentityManager();
        // Without an OrganizationService nothing is sent and the row keeps its current text.
        if (m == null) {
            return;
        }
        // Clearing the row first shows that a save is pending. Both callback branches later fill
        // it again.
        ProfileFragment.clearChildText(fragment, fieldId);
        OrganizationService.VoidCallback callback = new OrganizationService.VoidCallback() {
            @Override
            public void onFailure(String reason) {
                ProfileFragment.setChildText(fragment, value, fieldId);
                AppUtils.showAlertSentError(context);
            }

            @Override
            public void onSuccess() {
                ProfileFragment.setChildText(fragment, newValue, fieldId);
            }
        };
        // The new text goes in the fourth argument and every other identity argument is null. The
        // result reaches the callback through CallbackCompletionListener together with the
        // service.
        FleetManager.UpdateMyIdentity(null, null, null, newValue, null, null, new CallbackCompletionListener(m, callback));
    }
}
