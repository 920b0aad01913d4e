/*
 * onResult takes a map of personal info keyed by identity id. It finds the job fragment's child
 * info rows tagged by detailsTag 1, 2 and 3, and looks each one up under the matching identity id
 * on the job. A row that is not found, or an id absent from the map, leaves that row's text as it
 * was. onFailure does nothing, so earlier text also stays on error.
 */
package app.ui;

import app.fleet.ui.JobFragment;
import android.content.Context;
import android.util.LongSparseArray;

import app.service.OrganizationService;
import com.talvolia.datamodel.BWPersonalInfo;
import com.talvolia.fragments.InfoItemTextFragment;

/**
 * Fills the customer, creator and dispatcher names into the job's info rows.
 */

public class PersonalInfoBinder implements OrganizationService.PersonalInfoMapCallback {
    public final JobFragment fragment;
    public final Context context;

    public PersonalInfoBinder(JobFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void onResult(LongSparseArray<BWPersonalInfo> infoMap) {
        InfoItemTextFragment customerView = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(1));
        if (customerView != null) {
            // LongSparseArray.get returns null for a key it does not hold, so an unmatched id is
            // skipped.
            BWPersonalInfo info = infoMap.get(fragment.job.getCustomerIdentity().getId());
            if (info != null) {
                // The name is formatted with the context passed to the constructor, not the
                // fragment's.
                customerView.updateText(info.getNameString(context));
            }
        }
        InfoItemTextFragment creatorView = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(2));
        if (creatorView != null) {
            BWPersonalInfo info = infoMap.get(fragment.job.getCreatorIdentity().getId());
            if (info != null) {
                creatorView.updateText(info.getNameString(context));
            }
        }
        InfoItemTextFragment dispatcherView = (InfoItemTextFragment) fragment.getChildFragmentManager().findFragmentByTag(fragment.detailsTag(3));
        if (dispatcherView != null) {
            BWPersonalInfo info = infoMap.get(fragment.job.getDispatcherIdentity().getId());
            if (info != null) {
                dispatcherView.updateText(info.getNameString(context));
            }
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // Noop
    }
}
