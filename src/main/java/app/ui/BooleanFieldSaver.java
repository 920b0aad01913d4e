/*
 * Saves a yes/no organization field picked on the profile screen. It clears the row's text and
 * sends the new value through FleetManager. On success it stores the value in the field and shows
 * yes or no. On failure it shows the value the saver was built with and an error alert.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import org.aaafoundation.fleet.R;

import app.core.BoolCallback;
import app.service.BoolFieldCompletionAdapter;
import app.service.OrganizationService;
import app.util.AppUtils;

public class BooleanFieldSaver implements BoolCallback
{
    public final ProfileFragment profileFragment;
    public final String key;
    public final BWOrgFieldBoolean field;
    /**
     * This is the value before editing, used only to restore the row's text after a failed save.
     */
    public final boolean value;
    public final Context context;

    public BooleanFieldSaver(ProfileFragment fragment, String s, BWOrgFieldBoolean bwOrgFieldBoolean,
                      boolean value, Context context) {
        profileFragment = fragment;
        key = s;
        field = bwOrgFieldBoolean;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onResult(boolean newValue)
    {
        OrganizationService identityManager = profileFragment.getIdentityManager();
        // Without an identity manager no request is sent and the row's text is left untouched.
        if (identityManager == null)
        {
            return;
        }
        // The row stays blank while the request is pending.
        ProfileFragment.clearChildText(profileFragment, key);
        FleetManager.SetMyIdentityOrgFieldBool(field.getId(), newValue, new BoolFieldCompletionAdapter(identityManager, new OrganizationService.VoidCallback()
        {
            @Override
            public void onSuccess()
            {
                // The model is changed only after success, so a failed save leaves the old value
                // in place.
                field.setCurrentValue(newValue);
                ProfileFragment.setChildText(profileFragment, newValue ? profileFragment.getString(R.string.yes) : profileFragment.getString(R.string.no), key);
            }

            @Override
            public void onFailure(String reason)
            {
                ProfileFragment.setChildText(profileFragment, value ? profileFragment.getString(R.string.yes) : profileFragment.getString(R.string.no),
                                             key);
                AppUtils.showAlertSentError(context);
            }
        }));
    }
}
