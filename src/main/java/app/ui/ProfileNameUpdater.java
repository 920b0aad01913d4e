/*
 * Applies a name entered in a dialog, passing it as the first argument of
 * FleetManager.UpdateMyIdentity with a ScheduleCompletionListener. The ProfileFragment entry
 * selected by name is cleared first, then refilled with the new value on success, or with the
 * value held in email on failure, together with an error alert. Without an identity manager, for
 * instance when the fragment is detached, nothing happens.
 */
package app.ui;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;

import app.core.DialogStringCallback;
import app.service.OrganizationService;
import app.service.ScheduleCompletionListener;

public class ProfileNameUpdater implements DialogStringCallback {
    public final String name;
    public final String email;
    public final Context context;
    public final ProfileFragment profileFragment;

    public ProfileNameUpdater(ProfileFragment f, String n, String e, Context c) {
        profileFragment = f;
        name = n;
        email = e;
        context = c;
    }

    @Override
    public void onString(final String newName) {
        OrganizationService identityManager = profileFragment.getIdentityManager();

        if (identityManager == null) return;

        // Clearing first leaves the entry empty while the update is pending, until a callback
        // branch refills it.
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

        com.mivaren.context.FleetManager.UpdateMyIdentity(newName,
                null,
                null,null, null, null,
                new ScheduleCompletionListener(identityManager, newName, callback));
    }
}
