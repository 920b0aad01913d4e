/*
 * Handles taps on an address row's end button, and what a tap does depends on the row's position.
 * On the last row it appends a blank address, on a middle row it removes that address, and on the
 * first row it does nothing. It reaches the planner fragment through the adapter's listener, cast
 * to the fragment's address callback, and edits the fragment's addresses list before notifying the
 * RecyclerView adapter. Nothing happens while the adapter is locked.
 */
package app.journey.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import app.journey.ui.AddJourneyFragment;

import com.talvolia.datamodel.JourneyAddress;

public class AddressButtonClickListener implements View.OnClickListener {

    @NonNull
    public final JourneyAddressAdapter.JourneyAddressViewHolder holder;
    @NonNull
    private final JourneyAddressAdapter adapter;

    public AddressButtonClickListener(@NonNull JourneyAddressAdapter.JourneyAddressViewHolder holder, @NonNull JourneyAddressAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Disable updates when locked, no questions asked
        if (adapter.locked) {
            return;
        }

        // The position is read at click time, not at bind time, so it reflects inserts and
        // removals made since the row was bound.
        int position = holder.getAdapterPosition();
        if (position == adapter.getItemCount() - 1) {
            // The last item is always a destination. On click, we create a new item
            if (adapter.listener != null) {
                AddJourneyFragment fragment = ((AddJourneyFragment.JourneyPlannerAddressCallback) adapter.listener).fragment;
                JourneyAddressAdapter addressAdapter = (JourneyAddressAdapter) fragment.directionsRecycler.getAdapter();
                if (addressAdapter != null) {
                    // size is read before the add, so it is the index of the new row. For example,
                    // with 3 addresses the new row lands at index 3, and the old destination at
                    // index 2 is rebound so its add button becomes a remove button.
                    int size = fragment.addresses.size();
                    fragment.addresses.add(new JourneyAddress());
                    addressAdapter.notifyItemInserted(size);
                    addressAdapter.notifyItemChanged(size - 1);
                    // The list scrolls to the new last row only once it holds more than four
                    // addresses, for example when it grows from 4 to 5.
                    if (size + 1 > 4) {
                        fragment.directionsRecycler.smoothScrollToPosition(addressAdapter.getItemCount() - 1);
                    }
                }
            }
        } else if (position != 0) {
            if (adapter.listener != null) {
                // The button of any item except top or last is a remove button
                int removedPosition = holder.getAdapterPosition();
                AddJourneyFragment fragment = ((AddJourneyFragment.JourneyPlannerAddressCallback) adapter.listener).fragment;
                JourneyAddressAdapter addressAdapter = (JourneyAddressAdapter) fragment.directionsRecycler.getAdapter();
                if (addressAdapter != null) {
                    int size = fragment.addresses.size();
                    // Guards against a stale position: index 0, the origin, and indices past the
                    // list are never removed.
                    if (removedPosition >= 1 && removedPosition <= size - 1) {
                        JourneyAddress removed = fragment.addresses.remove(removedPosition);
                        addressAdapter.notifyItemRemoved(removedPosition);
                        // The rows after the removed one shift up by one, and their number labels
                        // must be redrawn. For example, removing index 2 of 5 rebinds 2 rows
                        // starting at index 2.
                        addressAdapter.notifyItemRangeChanged(removedPosition, size - removedPosition - 1);
                        // Removing an address without coordinates skips saveJourney.
                        if (removed.getCoordinates() != null) {
                            fragment.saveJourney();
                        }
                    }
                }
            }
        }
    }
}
