/*
 * Runs once a comment has been added: it re-enables the comment fragment's send, add and text
 * controls, clears the text box and hides the keyboard, then puts the comment into the list's
 * adapter, re-sorts and refreshes it, and registers a layout listener on the list.
 */
package app.ui;

import android.view.ViewTreeObserver;

import com.talvolia.datamodel.BWComment;
import com.talvolia.fragments.CommentsFragment;

import app.fleet.ui.BaseTtActivity;

public class AddCommentRunnable implements Runnable {
    public final BWComment comment;
    public final CommentsFragment fragment;

    public AddCommentRunnable(CommentsFragment fragment, BWComment comment) {
        this.fragment = fragment;
        this.comment = comment;
    }

    @Override
    public void run() {
        fragment.sendButton.setEnabled(true);
        fragment.editText.setEnabled(true);
        fragment.addButton.setEnabled(true);
        fragment.editText.setText("");
        ((BaseTtActivity) fragment.getActivity()).hideKeyboard();
        CommentAdapter commentAdapter = (CommentAdapter) fragment.listView.getAdapter();
        commentAdapter.add(comment);
        // add appends the comment, so sorting afterwards is what moves it into the
        // reversed-comparator order.
        commentAdapter.sort(BWComment.COMPARATOR_REVERSED);
        commentAdapter.notifyDataSetChanged();
        ViewTreeObserver vto = fragment.listView.getViewTreeObserver();
        // The listener fires on a later layout pass, after the list has laid out the new item.
        vto.addOnGlobalLayoutListener(new CommentsLayoutListener(fragment));
    }
}
