/*
 * Click handler for a comment row that opens the comment's URL in whatever app handles
 * ACTION_VIEW.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class UrlClickListener implements View.OnClickListener {

    public final CommentAdapter fragment;
    public final View view;

    public UrlClickListener(CommentAdapter commentAdapter, View view){
        this.fragment = commentAdapter;
        this.view = view;
    }

    @Override
    public void onClick(View view){

        // The holder comes from the view stored at construction, not from the clicked view, and
        // that view's tag must be an ImageViewHolder.
        CommentAdapter.ImageViewHolder viewHolder = (CommentAdapter.ImageViewHolder) this.view.getTag();
        String url = viewHolder.comment.getUrl();

        if (url == null || url.isEmpty()) {
            return; // no url to go to
        }

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // The activity is started through the adapter's context.
        fragment.getContext().startActivity(i);
    }
}
