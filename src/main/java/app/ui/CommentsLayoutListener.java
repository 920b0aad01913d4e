package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.CommentsFragment;

/**
 * After the first layout pass, sizes the comments list to its content, capped at 180 dp.
 */
public class CommentsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CommentsFragment fragment;

    public CommentsLayoutListener(CommentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {

        // maximum height of the list in dp
        final int maxHeightInDp = 180;

        // Remove this listener to prevent it from being called again.
        fragment.listView.getViewTreeObserver().removeOnGlobalLayoutListener(CommentsLayoutListener.this);

        // restore the listView
        fragment.listView.setVisibility(View.VISIBLE);

        // get the adapter that contains the comments
        CommentAdapter cAdapter = (CommentAdapter) fragment.listView.getAdapter();

        // maximum height in pixels which can be shown without scrolling
        int maxHeight = Math.round(maxHeightInDp * fragment.getContext().getResources().getDisplayMetrics().density);

        // total height
        int theListHeight = 0;
        // Rows are measured from the last one backwards, and the sum stops at the cap. Example:
        // density 2.0 gives a 360 px cap. Three 150 px rows with 1 px dividers reach 2 + 151 + 151
        // + 151 = 455, so the height becomes 360. An empty adapter gives height 0.
        int commentsToShow = cAdapter.getCount();

        // add the space for two dividers
        if (commentsToShow > 0) {
            theListHeight += fragment.listView.getDividerHeight() * 2;
        }

        // loop through elements of the adapter until
        // the total height is higher than maxHeight
        while (--commentsToShow >= 0) {
            // get a view representing a particular element from the adapter
            View commentView = cAdapter.getView(commentsToShow, null, fragment.listView);
            // find the height of this element in pixels
            commentView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so a row's height is measured
            // without the list width.
            int commentViewHeight = commentView.getMeasuredHeight();
            // add the element height and divider to the total height
            theListHeight += commentViewHeight + fragment.listView.getDividerHeight();

            // if total height reached beyond max shown screen height, stop
            if (theListHeight > maxHeight) {
                theListHeight = maxHeight;
                break;
            }
        }

        // set the listView height so that it will not fill whole page
        ViewGroup.LayoutParams params = fragment.listView.getLayoutParams();
        params.height = theListHeight;
        fragment.listView.setLayoutParams(params);

        fragment.scrollToBottom();
    }

}
