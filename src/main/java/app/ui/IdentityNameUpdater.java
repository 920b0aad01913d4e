/*
 * Applies a name entered in a dialog. The ProfileFragment entry selected by name is cleared, and
 * the new value is sent as the second argument of FleetManager.UpdateMyIdentity. The callback
 * shows the new value on success, or puts back the value held in email and shows an error alert on
 * failure. Nothing happens when the fragment has no identity manager, for instance when it is
 * detached.
 */
package app.ui;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;

import app.core.DialogStringCallback;
import app.service.OrganizationService;
import app.service.TaskCompletionListener;

public class IdentityNameUpdater implements DialogStringCallback {
    public final String name;
    public final String email;
    public final Context context;
    public final ProfileFragment profileFragment;

    public IdentityNameUpdater(ProfileFragment f, String n, String e, Context c) {
        profileFragment = f;
        name = n;
        email = e;
        context = c;
    }

    @Override
    public void onString(final String newName) {
        OrganizationService identityManager = profileFragment.getIdentityManager();

        if (identityManager == null) return;

        // Clearing first leaves the entry empty while the update is in flight, until one of the
        // callback branches refills it.
        ProfileFragment.clearChildText(profileFragment, name);

        OrganizationService.VoidCallback callback = new OrganizationService.VoidCallback() {
            @Override
            public void onFailure(@SuppressWarnings("unused") String msg) {
                ProfileFragment.setChildText(profileFragment, email, name);
                app.util.AppUtils.showAlertSentError(context);
            }

            @Override
            public void onSuccess() {
                ProfileFragment.setChildText(profileFragment, newName, name);
            }
        };

        com.mivaren.context.FleetManager.UpdateMyIdentity(
                null,
                newName,
                null,null,null,null,
                new TaskCompletionListener(identityManager, newName, callback));
    }
}
