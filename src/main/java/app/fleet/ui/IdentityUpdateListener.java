/*
 * Fills the title, first name, last name and username fields of IdentityHumanActivity from a
 * personal-info lookup.
 */
package app.fleet.ui;

import android.content.Context;

import app.service.OrganizationService;

import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWPersonalInfo;

public class IdentityUpdateListener implements OrganizationService.PersonalInfoCallback {
    public final IdentityHumanActivity activity;
    public final String value;

    public IdentityUpdateListener(IdentityHumanActivity activity, String value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onFailure(String s) {
        // On failure all four fields show the single value given to the constructor.
        this.activity.titleFragment.updateText(this.value);
        this.activity.firstNameFragment.updateText(this.value);
        this.activity.lastNameFragment.updateText(this.value);
        this.activity.usernameFragment.updateText(this.value);
    }

    @Override
    public void onResult(BWPersonalInfo info) {
        // The fragments are updated directly, without the runIfAlive wrapper the other callbacks
        // in this package use. Each field takes the info's OrNa getter, which receives the
        // application context.
        Context context = this.activity.getApplicationContext();
        this.activity.titleFragment.updateText(info.getTitleOrNa(context));
        this.activity.firstNameFragment.updateText(info.getFirstNameOrNa(context));
        this.activity.lastNameFragment.updateText(info.getLastNameOrNa(context));
        this.activity.usernameFragment.updateText(info.getUsernameOrNa(context));
    }
}
