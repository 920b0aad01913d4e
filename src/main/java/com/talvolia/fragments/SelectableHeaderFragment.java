/*
 * Shows a tappable header whose indicator flips between selected and unselected on each tap and
 * reports the change to a listener. newInstance puts the title, initial state and listener id into
 * arguments, which initViews applies once the views exist. bind can later replace the title and
 * state directly. The listener comes from bind or, if none was set, from the attaching context
 * when it implements SelectionListener. Every state change goes through updateSelection, which
 * sets the indicator's selected state and notifies the listener.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.service.ServiceFactory;
import app.ui.BaseFragment;
import app.core.TypefaceCache;

import androidx.core.content.ContextCompat;
import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class SelectableHeaderFragment extends BaseFragment {

    /**
     * Receives the header's listenerId together with its new state.
     */
    public interface SelectionListener {
        void onSelectionChanged(int id, boolean selected);
    }

    public TextView titleView;
    public ImageView indicatorView;
    public SelectionListener listener;
    public boolean selected = false;
    /**
     * Only set from the arguments, so headers built without newInstance report 0.
     */
    public int listenerId = 0;

    public static SelectableHeaderFragment newInstance(String title, boolean selected, int listenerId) {
        SelectableHeaderFragment fragment = new SelectableHeaderFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putBoolean("KEY_SELECTED", selected);
        args.putInt("KEY_LISTENER_ID", listenerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_selectable_header;
    }

    @Override
    public void initViews(ServiceFactory factory, View rootView) {
        Typeface bold = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");
        titleView = (TextView) rootView.findViewById(R.id.title_text_view);
        titleView.setTypeface(bold);

        indicatorView = (ImageView)rootView.findViewById(R.id.group_indicator_image_view);
        Drawable normalDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.job_info_item_group_indicator);
        Drawable selectedDrawable = AppUtils.tintDrawable(normalDrawable, ContextCompat.getColor(requireContext(), R.color.accent1));
        // The image is tinted with accent1, and the indicator's selected state is changed through
        // setSelected.
        indicatorView.setImageDrawable(selectedDrawable);

        LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_linear_layout);
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state and notifies the listener.
                selected = !selected;
                updateSelection();
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("KEY_TITLE", "");
            // newInstance always stores this key, so the default of true only matters for an
            // arguments bundle built elsewhere.
            boolean selected = args.getBoolean("KEY_SELECTED", true);
            listenerId = args.getInt("KEY_LISTENER_ID", 0);
            titleView.setText(title);
            this.selected = selected;
            // If a listener is already attached, it receives the initial state here as soon as the
            // views exist.
            updateSelection();
        }
    }

    /**
     * Needs initViews to have run first, since titleView is null before then. It notifies the new
     * listener immediately.
     */
    public void bind(String title, boolean selected, SelectionListener listener) {
        titleView.setText(title);
        this.selected = selected;
        this.listener = listener;
        updateSelection();
    }

    /**
     * A listener set through bind wins. Otherwise the context is used if it implements
     * SelectionListener, and the listener stays null if it doesn't.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (listener != null) {
            return;
        }

        try {
            listener = (SelectableHeaderFragment.SelectionListener)context;
        }
        catch (ClassCastException e) {
            listener = null;
        }
    }

    public final void updateSelection() {
        // Before the views exist, neither the indicator nor the listener is updated.
        if (indicatorView == null) {
            return;
        }
        indicatorView.setSelected(selected);
        if (listener != null) {
            listener.onSelectionChanged(listenerId, selected);
        }
    }
}
