/*
 * Opens the place search for the tapped planner row. It stores the row's index and a fresh
 * autocomplete session token on the fragment, then shows the search layout and the keyboard. It
 * seeds the search box and the results either with the row's current text or with an empty query
 * and an origin or destination hint. Finally it fades the search layout in over 150 ms.
 */
package app.journey.adapter;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.fleet.ui.BaseTtActivity;
import app.journey.ui.AddJourneyFragment;
import app.journey.ui.PlannerFadeListener;

import com.talvolia.datamodel.JourneyAddress;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;

import org.aaafoundation.fleet.R;

public class AddressTextClickListener implements View.OnClickListener {

    @NonNull
    public final JourneyAddressAdapter.JourneyAddressViewHolder holder;
    @NonNull
    private final JourneyAddressAdapter adapter;

    public AddressTextClickListener(@NonNull JourneyAddressAdapter.JourneyAddressViewHolder holder, @NonNull JourneyAddressAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Disable updates when locked, no questions asked
        if (adapter.locked) {
            return;
        }

        if (adapter.listener != null) {
            int index = holder.getAdapterPosition();
            AddJourneyFragment fragment = ((AddJourneyFragment.JourneyPlannerAddressCallback) adapter.listener).fragment;
            fragment.setLoading(false);
            // A new session token for each opened search groups the autocomplete queries that
            // follow, and the place fetch, into one Places session.
            fragment.sessionToken = AutocompleteSessionToken.newInstance();
            // SearchResultClickListener later reads selectedIndex to decide which row receives the
            // chosen result.
            fragment.selectedIndex = index;
            fragment.searchLayout.setVisibility(View.VISIBLE);
            FragmentActivity activity = fragment.getActivity();
            if (activity instanceof BaseTtActivity) {
                ((BaseTtActivity) activity).openSoftKeyboard(fragment.searchEditText);
            }
            // The adapter check only gates the rest of the work; the address itself is read from
            // fragment.addresses.
            if ((JourneyAddressAdapter) fragment.directionsRecycler.getAdapter() != null) {
                JourneyAddress address = fragment.addresses.get(index);
                // Start the search with the address text, unless it is the current location or empty
                if (address.getType() != JourneyAddress.Type.__currentLocation__ && !address.getFullText().isEmpty()) {
                    String fullText = address.getFullText();
                    fragment.searchEditText.setText(fullText);
                    fragment.searchEditText.setSelection(fullText.length());
                    fragment.searchPlaces(fullText);
                } else {
                    fragment.searchEditText.setText(null);
                    // Index 0 is the origin and gets the origin hint; every other row gets the
                    // destination hint.
                    fragment.searchEditText.setHint(fragment.getString(index == 0 ? R.string.Choose_Origin
                            : R.string.Choose_Destination));
                    fragment.searchPlaces("");
                }
                // Fade the search in
                fragment.searchLayout.setAlpha(0.0F);
                // The alpha is set to 0 first, so the layout starts hidden, and each value from 0
                // to 1 is passed to PlannerFadeListener over 150 ms.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                animator.setDuration(150L);
                animator.addUpdateListener(new PlannerFadeListener(fragment));
                animator.start();
            }
        }
    }
}
