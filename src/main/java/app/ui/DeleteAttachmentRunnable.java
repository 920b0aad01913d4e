/*
 * Completes an attachment deletion on screen: it removes the callback's attachment from its
 * fragment's list, refreshes the recycler adapter so the row disappears, and shows a long success
 * toast.
 */
package app.ui;

import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class DeleteAttachmentRunnable implements Runnable {
    public final AttachmentDeleteCallback holder;

    public DeleteAttachmentRunnable(AttachmentDeleteCallback callback)
    {
        holder = callback;
    }

    @Override
    public void run()
    {
        holder.fragment.attachments.remove(holder.attachment);
        holder.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        Toast.makeText(holder.fragment.getActivity(), holder.fragment.getString(R.string.DeleteAttachmentSuccess), Toast.LENGTH_LONG).show();
    }
}
