/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: a member of a channel of the in-memory chat service
 * (ChatBackend).
 */
package com.twilio.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class Member {

    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX
    }

    private final Channel channel;
    private final ChatBackend.MemberRecord record;

    Member(Channel channel, ChatBackend.MemberRecord record) {
        this.channel = channel;
        this.record = record;
    }

    public String getIdentity() {
        return record.identity;
    }

    public Channel getChannel() {
        return channel;
    }

    /** The index of the last message this member has read, or null before it read any. */
    public Long getLastConsumedMessageIndex() {
        synchronized (ChatBackend.INSTANCE) {
            return record.lastConsumedIndex;
        }
    }

    public JSONObject getAttributes() {
        synchronized (ChatBackend.INSTANCE) {
            try {
                return new JSONObject(record.attributes);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public void getUserDescriptor(CallbackListener<? super UserDescriptor> listener) {
        UserDescriptor descriptor;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.UserRecord user = ChatBackend.INSTANCE.user(record.identity);
            descriptor = new UserDescriptor(user.friendlyName);
        }
        ChatBackend.succeed(listener, descriptor);
    }
}
