/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: a user of the in-memory chat service (ChatBackend); a
 * user is online while a client of its identity is connected.
 */
package com.twilio.chat;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes this identity's record in ChatBackend under its lock; a change made by the
 * user's own client reports success, then calls userUpdated on the subscribersOf clients outside
 * the lock, where the real SDK syncs through Twilio's servers.
 */
public class User {

    public enum UpdateReason {
        FRIENDLY_NAME,
        ATTRIBUTES,
        REACHABILITY_ONLINE
    }

    private final ChatClient client;
    private final String identity;

    User(ChatClient client, String identity) {
        this.client = client;
        this.identity = identity;
    }

    public String getIdentity() {
        return identity;
    }

    public String getFriendlyName() {
        synchronized (ChatBackend.INSTANCE) {
            return ChatBackend.INSTANCE.user(identity).friendlyName;
        }
    }

    public JSONObject getAttributes() {
        synchronized (ChatBackend.INSTANCE) {
            try {
                return new JSONObject(ChatBackend.INSTANCE.user(identity).attributes);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
    }

    public boolean isOnline() {
        synchronized (ChatBackend.INSTANCE) {
            return ChatBackend.INSTANCE.isOnline(identity);
        }
    }

    public void setFriendlyName(String friendlyName, StatusListener listener) {
        if (!identity.equals(client.identity)) {
            ChatBackend.fail(listener, 50201, "Not allowed to change another user");
            return;
        }
        List<ChatClient> followers;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.INSTANCE.user(identity).friendlyName = friendlyName != null ? friendlyName : "";
            followers = ChatBackend.INSTANCE.subscribersOf(identity);
        }
        ChatBackend.succeed(listener);
        for (ChatClient follower : followers) {
            follower.userUpdated(identity, UpdateReason.FRIENDLY_NAME);
        }
    }

    public void setAttributes(JSONObject attributes, StatusListener listener) {
        if (!identity.equals(client.identity)) {
            ChatBackend.fail(listener, 50201, "Not allowed to change another user");
            return;
        }
        List<ChatClient> followers;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.INSTANCE.user(identity).attributes = attributes != null ? attributes.toString() : "{}";
            followers = ChatBackend.INSTANCE.subscribersOf(identity);
        }
        ChatBackend.succeed(listener);
        for (ChatClient follower : followers) {
            follower.userUpdated(identity, UpdateReason.ATTRIBUTES);
        }
    }
}
