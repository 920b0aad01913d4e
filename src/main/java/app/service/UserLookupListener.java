/*
 * Query handler for an identity lookup whose results go to a ProfileRequestFragment, reached by
 * casting the callback to ModelCallbackImpl. The first identity found is wrapped in
 * BWHumanIdentity and posted to the fragment's activity. A failure or an empty result posts a
 * PresenterRunnable instead, and a null callback drops both outcomes.
 */
package app.service;

import com.talvolia.datamodel.BWHumanIdentity;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.QueryHandler;

import app.ui.HumanIdentityRunnable;
import app.ui.ModelCallbackImpl;
import app.ui.PresenterRunnable;
import app.ui.ProfileRequestFragment;

import java.util.ArrayList;

public class UserLookupListener implements QueryHandler {
    public final OrganizationService.NoopCallback callback;

    @Override
    public void OnFail(int i, String s) {
        if (this.callback != null) {
            ProfileRequestFragment fragment = ((ModelCallbackImpl) this.callback).fragment;
            fragment.postToActivity(new PresenterRunnable(fragment));
        }
    }

    @Override
    public void Result(Object object) {
        ArrayList<IdentityHuman> list = (ArrayList<IdentityHuman>) object;
        if (this.callback != null) {
            // Only the first identity is used; a null or empty list is handled the same way as a
            // failure.
            if (list != null && list.size() > 0) {
                BWHumanIdentity identity = new BWHumanIdentity((IdentityHuman) list.get(0));
                ProfileRequestFragment fragment = ((ModelCallbackImpl) this.callback).fragment;
                fragment.postToActivity(new HumanIdentityRunnable(fragment, identity));
            } else {
                ProfileRequestFragment fragment = ((ModelCallbackImpl) this.callback).fragment;
                fragment.postToActivity(new PresenterRunnable(fragment));
            }
        }
    }

    public UserLookupListener(OrganizationService service, OrganizationService.NoopCallback callback) {
        this.callback = callback;
    }
}
