/*
 * Click handler for opening an attachment row. It reads the adapter's listener at click time and
 * passes the holder's current attachment to onOpen, doing nothing when no listener is set.
 */
package app.ui;

import android.view.View;

public class ItemSelectClickListener implements View.OnClickListener {
    public final AttachmentAdapter.AttachmentViewHolder holder;

    public ItemSelectClickListener(AttachmentAdapter.AttachmentViewHolder confirmViewHolder, AttachmentAdapter attachmentAdapter) {
        this.holder = confirmViewHolder;
    }

    @Override
    public void onClick(View v) {
        AttachmentAdapter.AttachmentListener listener = holder.adapter.listener;
        if (listener != null) {
            listener.onOpen(holder.attachment);
        }
    }
}
