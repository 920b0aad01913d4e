/*
 * Represents one comment for display, built either from a creator name, time and body, or from a
 * mivaren Comment whose creator and subject identities are wrapped as BWHumanIdentity and
 * BWVehicleIdentity. In the second form the creator name becomes the localized Me string when the
 * creator is the current session's consumer, and is otherwise left empty. Both constructors set
 * the type to TEXT. A shared comparator orders comments by timestamp.
 */
package com.talvolia.datamodel;

import android.content.Context;
import android.text.format.DateUtils;

import app.core.UserSession;

import com.mivaren.context.Comment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.aaafoundation.fleet.R;

public class BWComment {

    public enum Type {
        TEXT,
        IMAGE,
        FILE,
    }

    // Persisted Data

    private int creatorIdentityId;
    private BWHumanIdentity creatorIdentity;
    private int subjectIdentityId;
    private BWVehicleIdentity subjectIdentity;
    private long timestamp;
    private String body;
    private Type type;
    private String url;
    private String creatorName;
    private boolean isResolved;

    // Object Lifecycle

    public BWComment(String creatorName, long timestamp, String body) {
        // This form leaves both identities null and their ids 0; getCreatorPrivateKeys handles the
        // null identity by returning an empty list.
        this.creatorName = creatorName;
        this.timestamp = timestamp;
        this.body = body;
        this.type = Type.TEXT;
    }

    public BWComment(Context context, Comment comment, int orgId) {
        this.creatorIdentityId = comment.CreatorIdentityId();
        this.creatorIdentity = new BWHumanIdentity(comment.CreatorIdentity());
        this.subjectIdentityId = comment.SubjectIdentityId();
        this.subjectIdentity = new BWVehicleIdentity(comment.SubjectIdentity(), orgId);
        this.timestamp = comment.Time();
        this.body = comment.Body();
        // The session's consumer id is narrowed to int before the comparison, because
        // creatorIdentityId is an int.
        this.creatorName = (this.creatorIdentityId == (int)UserSession.getInstance(context).getConsumerId() ? context.getString(R.string.Me) : "");
        this.type = Type.TEXT;
    }

    // Public

    public String getBody() {
        return body;
    }

    public String getCreatedDateString(Context context) {
        // DateUtils reads the timestamp as epoch milliseconds; the output shows the day, the
        // abbreviated month and the time, but no year.
        return DateUtils.formatDateTime(context, timestamp, (DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));
    }

    public BWHumanIdentity getCreatorIdentity() {
        return creatorIdentity;
    }

    public int getCreatorIdentityId() {
        return creatorIdentityId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<String> getCreatorPrivateKeys() {
        List<String> keys = new ArrayList<>();
        if (this.creatorIdentity != null) {
            keys = this.creatorIdentity.getPrivateKeys();
        }
        return keys;
    }

    public BWVehicleIdentity getSubjectIdentity() {
        return subjectIdentity;
    }

    public int getSubjectIdentityId() {
        return subjectIdentityId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isResolved() {
        return isResolved;
    }

    public static final Comparator<BWComment> COMPARATOR_REVERSED = new Comparator<BWComment>() {
        @Override
        public int compare(BWComment c0, BWComment c1) {
            // Returns the sign of the long difference instead of casting it to int; for example
            // timestamps 100 and 250 give -1, so the earlier comment sorts first.
            long diff = c0.timestamp - c1.timestamp;
            return diff == 0 ? 0 : diff > 0 ? 1 : -1;
        }
    };
}
