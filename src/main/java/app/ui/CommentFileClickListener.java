/*
 * Opens the URL of the file comment that a comment row currently shows when its file image is
 * clicked.
 */
package app.ui;

import android.view.View;

import app.util.AppUtils;

import com.talvolia.datamodel.BWComment;

public class CommentFileClickListener implements View.OnClickListener {
    public final CommentAdapter adapter;
    public final View view;

    public CommentFileClickListener(CommentAdapter commentAdapter, View view2) {
        adapter = commentAdapter;
        view = view2;
    }

    @Override
    public void onClick(View v) {
        // The comment is read from the row's tag at click time, so a recycled row opens its
        // current comment. The tag must be a FileViewHolder.
        BWComment comment = ((CommentAdapter.FileViewHolder) view.getTag()).comment;
        AppUtils.openUrl(adapter.getContext(), comment.getUrl());
    }
}
