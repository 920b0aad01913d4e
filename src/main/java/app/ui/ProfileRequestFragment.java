/*
 * Fetches the signed-in user's identity and shows one of three states: loading, profile or error.
 * initViews wires the views, enters the loading state and calls FleetManager.GetMyIdentity with
 * the ids of every organization the organization service holds. A ModelCallbackImpl built on this
 * fragment is passed to the request inside a UserLookupListener. showLoading, showProfile and
 * showErrorView each hide or show the child ProfileFragment through a transaction and toggle the
 * error layout and loading indicator, so one state is visible at a time.
 */
package app.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvolia.datamodel.BWHumanIdentity;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

import app.core.TypefaceCache;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.UserLookupListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import org.aaafoundation.fleet.R;

public class ProfileRequestFragment extends BaseFragment {
    public LinearLayout errorLayout;
    public AVLoadingIndicatorView loadingIndicator;
    public ProfileFragment profileFragment;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_request;
    }

    @Override
    public void initViews(final ServiceFactory sf, View v) {
        ThemeManager theme = getThemeManager();
        // This must be assigned before showLoading runs, because showLoading hides it.
        profileFragment = (ProfileFragment) getChildFragmentManager()
                .findFragmentById(R.id.profile_fragment);
        errorLayout = v.findViewById(R.id.linear_layout_error);
        Typeface regularTextType = TypefaceCache.loadTypeface(getActivity(),
                "fonts/Lato-Regular.ttf");
        ImageView imageView = v.findViewById(R.id.image_view_error);
        imageView.setImageDrawable(theme.logoDrawable);
        TextView errorTextView = v.findViewById(R.id.text_view_error);
        errorTextView.setTypeface(regularTextType);
        errorTextView.setText(getResources().getString(R.string.error));
        // Every view that showLoading touches is assigned by this point, which is why the loading
        // state is entered only after this line.
        loadingIndicator = v.findViewById(R.id.av_loading_indicator);
        OrganizationService organizationService = getIdentityManager();
        showLoading();
        // Without an organization service no request is sent, and the error state replaces the
        // loading one at once.
        if (organizationService != null) {
            ModelCallbackImpl callback = new ModelCallbackImpl(this);
            ArrayList<BWOrganization> organizations = organizationService.getOrganizations();
            // With no organizations the id list is empty and is still passed to the request.
            ArrayList<Integer> teamsIds = new ArrayList<>();
            for (BWOrganization organization : organizations) {
                teamsIds.add(organization.getId());
            }
            FleetManager.GetMyIdentity(teamsIds,
                    new UserLookupListener(organizationService, callback));
        } else {
            showErrorView();
        }
    }

    public final void showErrorView() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.hide(profileFragment);
        transaction.commit();
        errorLayout.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The child fragment is filled with the identity before it is made visible.
     */
    public final void showProfile(BWHumanIdentity me) {
        profileFragment.showProfile(me, true);
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.show(profileFragment);
        transaction.commit();
        errorLayout.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.GONE);
    }

    public final void showLoading() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.hide(profileFragment);
        transaction.commit();
        errorLayout.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
    }
}
