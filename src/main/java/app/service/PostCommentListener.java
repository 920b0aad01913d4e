/*
 * Completion listener for posting a comment. On success it builds a BWComment locally, with the
 * "Me" string resource as author, the current time and the posted text, and hands it to the
 * callback. On failure the callback gets a fixed error message, and a null callback is skipped.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import java.util.Calendar;

import org.aaafoundation.fleet.R;

public class PostCommentListener implements CompletionListener {
    public final JobManager.CommentCallback callback;
    public final JobManager manager;
    public final String text;

    public PostCommentListener(JobManager manager, String text, JobManager.CommentCallback callback) {
        this.manager = manager;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String s) {
        if (this.callback != null) {
            this.callback.onError("PostJobComment KO");
        }
    }

    @Override
    public void OnSuccess() {
        BWComment comment = new BWComment(this.manager.context.getString(R.string.Me), Calendar.getInstance().getTimeInMillis(), this.text);
        if (this.callback != null) {
            this.callback.onCommentPosted(comment);
        }
    }
}
