/*
 * Saves a date organization field picked on the profile screen. It clears the row's text and sends
 * the chosen time through FleetManager. On success it stores the time in the field and shows its
 * formatted string. On failure it shows the original date, formatted, and an error alert.
 */
package app.ui;

import android.content.Context;

import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.core.TimeCallback;
import app.service.CallbackAdapter;
import app.service.OrganizationService;
import app.util.AppUtils;

public class DateFieldSaver implements TimeCallback
{
    public final ProfileFragment profileFragment;
    public final String key;
    public final BWOrgFieldDate field;
    public final Context context;
    /**
     * This is the date before editing, used only to restore the row's text when the save fails.
     */
    public final long dateValue;

    public DateFieldSaver(ProfileFragment fragment, String s, BWOrgFieldDate bwOrgFieldDate,
                          Context context, long dateValue)
    {
        profileFragment = fragment;
        key = s;
        field = bwOrgFieldDate;
        this.context = context;
        this.dateValue = dateValue;
    }

    @Override
    public void onTimeSet(boolean cleared, long dueTime)
    {
        // A cleared picker result sends nothing and keeps the current date.
        if (cleared)
        {
            return;
        }
        OrganizationService identityManager = profileFragment.getIdentityManager();
        if (identityManager == null)
        {
            return;
        }
        ProfileFragment.clearChildText(profileFragment, key);
        FleetManager.SetMyIdentityOrgFieldDate(field.getId(), dueTime, new CallbackAdapter(identityManager, new OrganizationService.VoidCallback()
        {
            @Override
            public void onSuccess()
            {
                // The model takes the new time only after the save succeeds.
                field.setCurrentValue(dueTime);
                ProfileFragment.setChildText(profileFragment, BWOrgFieldDate.getValueString(context, dueTime), key);
            }

            @Override
            public void onFailure(String reason)
            {
                ProfileFragment.setChildText(profileFragment, BWOrgFieldDate.getValueString(context, dateValue), key);
                AppUtils.showAlertSentError(context);
            }
        }));
    }
}
