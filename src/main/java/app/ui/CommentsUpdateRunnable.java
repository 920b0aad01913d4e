/*
 * Holds a fragment and a comment list so that the static CommentsFragment.showComments call can be
 * run later as a Runnable.
 */
package app.ui;

import com.talvolia.fragments.CommentsFragment;

import java.util.List;

public class CommentsUpdateRunnable implements Runnable {

    public final CommentsFragment fragment;
    public final List comments;

    public CommentsUpdateRunnable(CommentsFragment fragment, List comments) {
        this.fragment = fragment;
        this.comments = comments;
    }

    @Override
    public void run() {
        CommentsFragment.showComments(fragment, comments);
    }
}
