/*
 * Makes a tap anywhere on a user row toggle its checkbox, so the selection change flows through
 * the checkbox's own change listener.
 */
package app.messaging.ui.adapter;

import android.view.View;
import android.widget.CheckBox;

public class UserItemClickListener implements View.OnClickListener {

    public final UserSelectAdapter.UserViewHolder viewHolder;

    public UserItemClickListener(UserSelectAdapter.UserViewHolder viewHolder, UserSelectAdapter adapter) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        CheckBox checkBox = viewHolder.checkBox;
        checkBox.setChecked(!checkBox.isChecked());
    }
}
