/*
 * Keeps the adapter's selected-id set in step with one row's checkbox and notifies the selection
 * listener after every change.
 */
package app.messaging.ui.adapter;

import android.widget.CompoundButton;

public class UserCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final UserSelectAdapter.UserViewHolder viewHolder;
    private final UserSelectAdapter adapter;

    public UserCheckListener(UserSelectAdapter.UserViewHolder viewHolder, UserSelectAdapter adapter) {
        this.viewHolder = viewHolder;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Binding assigns the holder's item before calling setChecked, so a state change during
        // binding adds or removes an id consistent with the set.
        if (checked) {
            adapter.selectedIds.add(viewHolder.item.id);
        } else {
            adapter.selectedIds.remove(viewHolder.item.id);
        }
        if (adapter.listener != null) {
            adapter.listener.onSelectionChanged();
        }
    }
}
