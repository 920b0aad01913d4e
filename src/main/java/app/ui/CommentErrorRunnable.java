/*
 * Reports a failed comment post with a long toast and re-enables the send, text and add controls
 * of the CommentsFragment so the user can retry; it touches views, so it must run on the UI
 * thread.
 */
package app.ui;

import android.widget.Toast;

import com.talvolia.fragments.CommentsFragment;

public class CommentErrorRunnable implements Runnable
{
    public final CommentsFragment fragment;
    public CommentErrorRunnable(CommentsFragment f) { fragment = f; }

    @Override
    public void run() {
        Toast toast = Toast.makeText(fragment.getContext(), "Error leaving this new comment", Toast.LENGTH_LONG);
        toast.show();
        fragment.sendButton.setEnabled(true);
        fragment.editText.setEnabled(true);
        fragment.addButton.setEnabled(true);
    }
}
