/*
 * Rewrites a comment row's header with the creator name found by the lookup. It runs on the UI
 * thread after CreatorLookupCallback posts it.
 */
package app.ui;

import android.widget.TextView;

import com.talvolia.datamodel.BWComment;
import com.talvolia.datamodel.BWPersonalInfo;

public class CreatorNameUpdate implements Runnable {
    public final CreatorLookupCallback callback;
    public final BWPersonalInfo info;

    public CreatorNameUpdate(CreatorLookupCallback creatorLookupCallback, BWPersonalInfo bWPersonalInfo) {
        callback = creatorLookupCallback;
        info = bWPersonalInfo;
    }

    @Override
    public void run() {
        // Only update if the view still shows the same comment
        BWComment tag = ((CommentAdapter.ViewHolder)callback.view.getTag()).comment;
        // This is a reference comparison. If the row has been recycled to show another comment,
        // nothing changes, so a late result never labels the wrong comment.
        if (tag == callback.comment) {
            TextView textView = callback.holder.header;
            String nameString = this.info.getNameString(this.callback.adapter.getContext());
            // The header takes the form "name, date", with the date built the same way as in
            // bindCreator.
            textView.setText(nameString + ", " + this.callback.comment.getCreatedDateString(this.callback.adapter.getContext().getApplicationContext()));
        }
    }
}
