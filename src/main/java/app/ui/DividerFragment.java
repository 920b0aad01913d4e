/*
 * Fragment that shows a divider whose height is read from a dimension resource id passed in when
 * it is created.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class DividerFragment extends BaseFragment {

    /**
     * Only the resource id is stored; it is turned into pixels when the views are built.
     */
    public static DividerFragment newInstance(int heightResource) {
        DividerFragment dividerFragment = new DividerFragment();

        Bundle args = new Bundle();
        args.putInt("keyHeightResource", heightResource);

        dividerFragment.setArguments(args);
        return dividerFragment;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {

        // Without arguments the divider keeps the height given in its layout.
        if(getArguments() == null){
            return;
        }

        // Falls back to the half-dip dimension when the key is absent.
        int heightResource = getArguments().getInt("keyHeightResource", R.dimen.view_size_0_point_5_dip);

        LinearLayout dividerLayout = view.findViewById(R.id.fragment_divider);
        ViewGroup.LayoutParams layoutParams = dividerLayout.getLayoutParams();
        // getDimension returns pixels for the current density as a float, and rounding gives the
        // nearest whole pixel, so a dimension of 1.5 px becomes 2.
        layoutParams.height = Math.round(getResources().getDimension(heightResource));
        dividerLayout.setLayoutParams(layoutParams);

    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_divider;
    }
}
