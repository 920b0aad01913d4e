/*
 * Turns the completion of an identity-comment post into a callback result: on success it builds
 * the comment locally, since the completion carries no data, and on failure it reports a fixed
 * error text whatever the code or message.
 */
package app.service;

import com.talvolia.datamodel.BWComment;
import com.mivaren.context.CompletionListener;

import java.util.Calendar;

import org.aaafoundation.fleet.R;

public class IdentityCommentListener implements CompletionListener {
    public final JobManager owner;
    public final String authorSid;
    public final JobManager.CommentCallback callback;

    public IdentityCommentListener(JobManager _owner, String _authorSid, JobManager.CommentCallback _callback) {
        owner = _owner;
        authorSid = _authorSid;
        callback = _callback;
    }

    @Override
    public void OnFail(int code, String message) {
        if (this.callback != null) {
            this.callback.onError("PostIdentityComment KO");
        }
    }

    @Override
    public void OnSuccess() {
        // The comment is assembled here from the localized Me string, the device clock in
        // milliseconds at the moment of success, and the authorSid given at construction.
        BWComment comment = new BWComment(
                this.owner.context.getString(R.string.Me),
                Calendar.getInstance().getTimeInMillis(),
                this.authorSid);

        if (this.callback != null) {
            this.callback.onCommentPosted(comment);
        }
    }
}
