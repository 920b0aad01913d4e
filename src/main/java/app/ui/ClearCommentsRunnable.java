/*
 * Empties the comments display by passing an empty list to showComments; as a Runnable, this can
 * be posted to run later.
 */
package app.ui;

import com.talvolia.fragments.CommentsFragment;

import java.util.ArrayList;

public class ClearCommentsRunnable implements Runnable {
    public final CommentsFragment fragment;

    public ClearCommentsRunnable(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        CommentsFragment.showComments(fragment, new ArrayList<>());
    }
}
