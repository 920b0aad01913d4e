/*
 * Receives the result of the creator lookup started by CommentAdapter.bindCreator and hands the
 * header update to the row view.
 */
package app.ui;

import android.view.View;

import app.service.OrganizationService;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWPersonalInfo;

public class CreatorLookupCallback implements OrganizationService.PersonalInfoCallback {
    public final CommentAdapter adapter;
    public final BWComment comment;
    public final CommentAdapter.ViewHolder holder;
    public final View view;

    public CreatorLookupCallback(CommentAdapter commentAdapter, View view2, BWComment comment2, CommentAdapter.ViewHolder viewHolder) {
        adapter = commentAdapter;
        view = view2;
        comment = comment2;
        holder = viewHolder;
    }

    @Override
    public void onResult(final BWPersonalInfo info) {
        // Posting to the view queues CreatorNameUpdate on the UI thread, whatever thread delivers
        // the result.
        view.post(new CreatorNameUpdate(this, info));
    }

    @Override
    public void onFailure(String reason) {
    }
}
