/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: a client of the in-memory chat service (ChatBackend),
 * signed in with the access token the app gets from its backend (a JWT whose payload carries
 * grants.identity and exp). Events reach the listener on the main looper.
 */
package com.twilio.chat;

import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatClient {

    public static class Properties {

        /**
         * This builder takes no settings and yields an empty Properties, which create ignores
         * along with the context; the SDK's builder has setters, such as one for the region.
         */
        public static class Builder {

            public Properties createProperties() {
                return new Properties();
            }
        }
    }

    /**
     * The SDK also reports CHANNELS_LIST_COMPLETED and FAILED; this stub sends only STARTED and
     * then COMPLETED, once, from synchronize.
     */
    public enum SynchronizationStatus {
        STARTED,
        COMPLETED
    }

    /**
     * Only CONNECTED is ever reported here; the SDK's ConnectionState also has states such as
     * CONNECTING, DISCONNECTED and FATAL_ERROR.
     */
    public enum ConnectionState {
        CONNECTED
    }

    /** Warn before expiry this long ahead. */
    private static final long EXPIRY_WARNING = 3 * 60 * 1000L;

    private static int logLevel = Log.WARN;

    final String identity;
    private final Channels channels = new Channels(this);
    private final Users users = new Users(this);
    final Map<String, Channel> channelViews = new HashMap<>();
    private ChatClientListener listener;
    private boolean shutdown;

    private final Runnable tokenAboutToExpire = new Runnable() {
        @Override
        public void run() {
            if (listener != null && !shutdown) {
                listener.onTokenAboutToExpire();
            }
        }
    };
    private final Runnable tokenExpired = new Runnable() {
        @Override
        public void run() {
            if (listener != null && !shutdown) {
                listener.onTokenExpired();
            }
        }
    };

    private ChatClient(String identity) {
        this.identity = identity;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    static void log(int priority, String message) {
        if (priority >= logLevel) {
            Log.println(priority, "ChatClient", message);
        }
    }

    /** The payload of a JWT access token. */
    private static JSONObject readToken(String token) throws JSONException {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2) {
            throw new JSONException("not a JWT");
        }
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new JSONException("bad JWT payload");
        }
    }

    public static void create(Context context, String token, Properties properties, final CallbackListener<? super ChatClient> listener) {
        final ChatClient client;
        long expires;
        try {
            JSONObject payload = readToken(token);
            client = new ChatClient(payload.getJSONObject("grants").getString("identity"));
            expires = payload.optLong("exp", 0L) * 1000L;
        } catch (JSONException e) {
            log(Log.ERROR, "create: " + e.getMessage());
            ChatBackend.fail(listener, 20101, "Invalid Access Token");
            return;
        }
        if (expires != 0 && expires <= System.currentTimeMillis()) {
            ChatBackend.fail(listener, 20104, "Access Token expired or expiration date invalid");
            return;
        }
        ChatBackend backend = ChatBackend.INSTANCE;
        final List<ChatClient> followers;
        synchronized (backend) {
            boolean wasOnline = backend.isOnline(client.identity);
            backend.user(client.identity);
            backend.clients.add(client);
            followers = wasOnline ? new ArrayList<ChatClient>() : backend.subscribersOf(client.identity);
        }
        client.scheduleExpiry(expires);
        ChatBackend.succeed(listener, client);
        // After the caller has its client and has set its listener: connect and synchronize.
        ChatBackend.post(new Runnable() {
            @Override
            public void run() {
                client.synchronize();
            }
        });
        for (ChatClient follower : followers) {
            if (follower != client) {
                follower.userUpdated(client.identity, User.UpdateReason.REACHABILITY_ONLINE);
            }
        }
    }

    private void synchronize() {
        if (shutdown) {
            return;
        }
        if (listener != null) {
            listener.onConnectionStateChange(ConnectionState.CONNECTED);
            listener.onClientSynchronization(SynchronizationStatus.STARTED);
            listener.onClientSynchronization(SynchronizationStatus.COMPLETED);
        }
        for (Channel channel : channels.getSubscribedChannels()) {
            channel.markSynchronized();
        }
    }

    private void scheduleExpiry(long expires) {
        ChatBackend.cancel(tokenAboutToExpire);
        ChatBackend.cancel(tokenExpired);
        if (expires != 0) {
            long left = expires - System.currentTimeMillis();
            ChatBackend.postDelayed(tokenAboutToExpire, Math.max(0L, left - EXPIRY_WARNING));
            ChatBackend.postDelayed(tokenExpired, Math.max(0L, left));
        }
    }

    public Channels getChannels() {
        return channels;
    }

    public Users getUsers() {
        return users;
    }

    public void setListener(ChatClientListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    public void updateToken(String token, StatusListener statusListener) {
        try {
            JSONObject payload = readToken(token);
            if (!identity.equals(payload.getJSONObject("grants").getString("identity"))) {
                ChatBackend.fail(statusListener, 20103, "Access Token is for another identity");
                return;
            }
            scheduleExpiry(payload.optLong("exp", 0L) * 1000L);
        } catch (JSONException e) {
            ChatBackend.fail(statusListener, 20101, "Invalid Access Token");
            return;
        }
        ChatBackend.succeed(statusListener);
    }

    public void registerFCMToken(String token, StatusListener statusListener) {
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.INSTANCE.user(identity).pushToken = token;
        }
        ChatBackend.succeed(statusListener);
    }

    public void unregisterFCMToken(String token, StatusListener statusListener) {
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.UserRecord user = ChatBackend.INSTANCE.user(identity);
            if (token != null && token.equals(user.pushToken)) {
                user.pushToken = null;
            }
        }
        ChatBackend.succeed(statusListener);
    }

    public void shutdown() {
        ChatBackend backend = ChatBackend.INSTANCE;
        List<ChatClient> followers;
        synchronized (backend) {
            if (shutdown) {
                return;
            }
            shutdown = true;
            backend.clients.remove(this);
            followers = backend.isOnline(identity) ? new ArrayList<ChatClient>() : backend.subscribersOf(identity);
        }
        ChatBackend.cancel(tokenAboutToExpire);
        ChatBackend.cancel(tokenExpired);
        for (ChatClient follower : followers) {
            follower.userUpdated(identity, User.UpdateReason.REACHABILITY_ONLINE);
        }
    }

    /** This client's view of a channel; the same object each time. */
    Channel view(ChatBackend.ChannelRecord record) {
        synchronized (ChatBackend.INSTANCE) {
            Channel channel = channelViews.get(record.sid);
            if (channel == null) {
                channel = new Channel(this, record);
                channelViews.put(record.sid, channel);
            }
            return channel;
        }
    }

    /** Runs an event for the listener on the main looper, unless the client is gone by then. */
    void emit(final Event event) {
        ChatBackend.post(new Runnable() {
            @Override
            public void run() {
                if (!shutdown && listener != null) {
                    event.deliver(listener);
                }
            }
        });
    }

    boolean isShutdown() {
        return shutdown;
    }

    void userUpdated(String identity, final User.UpdateReason reason) {
        final User user = users.view(identity);
        emit(new Event() {
            @Override
            public void deliver(ChatClientListener listener) {
                listener.onUserUpdated(user, reason);
            }
        });
    }

    interface Event {
        void deliver(ChatClientListener listener);
    }
}
