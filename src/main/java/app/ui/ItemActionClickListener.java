/*
 * Click handler for an attachment row's delete action. It reads the adapter's listener at click
 * time and reports the holder's current attachment through onDelete, doing nothing when no
 * listener is set.
 */
package app.ui;

import android.view.View;

public class ItemActionClickListener implements View.OnClickListener {
    public final AttachmentAdapter.AttachmentViewHolder holder;
    public ItemActionClickListener(AttachmentAdapter.AttachmentViewHolder confirmViewHolder, AttachmentAdapter attachmentAdapter) {
        this.holder = confirmViewHolder;
    }

    @Override
    public void onClick(View v) {
        AttachmentAdapter.AttachmentListener listener = holder.adapter.listener;
        if (listener != null) {
            listener.onDelete(holder.attachment);
        }
    }
}
