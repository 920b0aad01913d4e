/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * This class is the chat service itself, kept in memory in the process in place of the server:
 * users, channels, members, messages with their consumption indexes, typing, and media kept as
 * bytes. Every connected ChatClient of a member hears of the changes, on the main looper. Its
 * public members are the server's own side (what the app's backend does through the service's
 * REST API): a channel under a unique name, a message from an author who need not be a member,
 * the push token a user registered, and reset() for a new start of the host.
 */
package com.twilio.chat;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ChatBackend {

    static final ChatBackend INSTANCE = new ChatBackend();

    /** How long a member counts as typing after its last typing() call. */
    static final long TYPING_TIMEOUT = 5000L;

    static final class UserRecord {
        final String identity;
        String friendlyName = "";
        String attributes = "{}";
        String pushToken;

        UserRecord(String identity) {
            this.identity = identity;
        }
    }

    static final class MemberRecord {
        final String identity;
        Long lastConsumedIndex;
        String attributes = "{}";
        Channel.NotificationLevel notificationLevel = Channel.NotificationLevel.DEFAULT;

        MemberRecord(String identity) {
            this.identity = identity;
        }
    }

    static final class MediaRecord {
        final String sid = newSid("ME");
        final String type;
        final String fileName;
        final byte[] data;

        MediaRecord(String type, String fileName, byte[] data) {
            this.type = type;
            this.fileName = fileName;
            this.data = data;
        }
    }

    static final class MessageRecord {
        final String sid = newSid("IM");
        final long index;
        final String author;
        final String body;
        final String attributes;
        final Date dateCreated = new Date();
        final MediaRecord media;

        MessageRecord(long index, String author, String body, String attributes, MediaRecord media) {
            this.index = index;
            this.author = author;
            this.body = body;
            this.attributes = attributes;
            this.media = media;
        }
    }

    static final class ChannelRecord {
        final String sid = newSid("CH");
        final String uniqueName;
        final String friendlyName;
        final String createdBy;
        final Map<String, MemberRecord> members = new LinkedHashMap<>();
        final List<MessageRecord> messages = new ArrayList<>();
        /** identity of each member typing now, with the task that ends it */
        final Map<String, Runnable> typing = new HashMap<>();
        long nextIndex = 0;
        boolean destroyed;

        ChannelRecord(String uniqueName, String friendlyName, String createdBy) {
            this.uniqueName = uniqueName;
            this.friendlyName = friendlyName;
            this.createdBy = createdBy;
        }

        MessageRecord find(long index) {
            for (MessageRecord message : messages) {
                if (message.index == index) {
                    return message;
                }
            }
            return null;
        }
    }

    final Map<String, ChannelRecord> channels = new LinkedHashMap<>();
    final Map<String, UserRecord> users = new HashMap<>();
    final List<ChatClient> clients = new ArrayList<>();
    /** media uploads and downloads run here, off the caller's thread (a daemon, as the SDK's own) */
    final ExecutorService transfers = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "chat-media");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Handler handler;

    private ChatBackend() {
    }

    /** Back to an empty service with no clients connected. */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.channels.clear();
            INSTANCE.users.clear();
            INSTANCE.clients.clear();
        }
    }

    /** A channel the server makes under a unique name with these members; their clients join it. */
    public static String createChannel(String uniqueName, String friendlyName, String... members) {
        ChannelRecord record = new ChannelRecord(uniqueName, friendlyName, "system");
        List<ChatClient> joined;
        synchronized (INSTANCE) {
            for (String identity : members) {
                INSTANCE.user(identity);
                record.members.put(identity, new MemberRecord(identity));
            }
            INSTANCE.channels.put(record.sid, record);
            joined = INSTANCE.clientsOf(record.members.keySet());
        }
        for (ChatClient client : joined) {
            final Channel view = client.view(record);
            client.emit(new ChatClient.Event() {
                @Override
                public void deliver(ChatClientListener listener) {
                    listener.onChannelJoined(view);
                }
            });
            view.markSynchronized();
        }
        return record.sid;
    }

    /** A message the server posts in a channel under an author, member or not (e.g. "system"). */
    public static void post(String channelSid, String author, String body) {
        final MessageRecord message;
        ChannelRecord record;
        List<ChatClient> targets;
        synchronized (INSTANCE) {
            record = INSTANCE.channels.get(channelSid);
            message = new MessageRecord(record.nextIndex++, author, body, "{}", null);
            record.messages.add(message);
            targets = INSTANCE.clientsOf(record.members.keySet());
        }
        for (ChatClient client : targets) {
            final Channel view = client.view(record);
            view.emit(new Channel.Event() {
                @Override
                public void deliver(ChannelListener listener) {
                    listener.onMessageAdded(new Message(view, message));
                }
            });
        }
    }

    /** The push token a user's client registered, or null. */
    public static String pushToken(String identity) {
        synchronized (INSTANCE) {
            UserRecord user = INSTANCE.users.get(identity);
            return user == null ? null : user.pushToken;
        }
    }

    static String newSid(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /** The user record of an identity; the service knows every identity that is named to it. */
    UserRecord user(String identity) {
        UserRecord user = users.get(identity);
        if (user == null) {
            user = new UserRecord(identity);
            users.put(identity, user);
        }
        return user;
    }

    boolean isOnline(String identity) {
        for (ChatClient client : clients) {
            if (client.identity.equals(identity)) {
                return true;
            }
        }
        return false;
    }

    /** Connected clients whose identity is one of the given ones. */
    List<ChatClient> clientsOf(Collection<String> identities) {
        List<ChatClient> result = new ArrayList<>();
        for (ChatClient client : clients) {
            if (identities.contains(client.identity)) {
                result.add(client);
            }
        }
        return result;
    }

    /** Connected clients that follow the user: its own clients and those subscribed to it. */
    List<ChatClient> subscribersOf(String identity) {
        List<ChatClient> result = new ArrayList<>();
        for (ChatClient client : clients) {
            if (client.identity.equals(identity) || client.getUsers().isSubscribed(identity)) {
                result.add(client);
            }
        }
        return result;
    }

    synchronized Handler handler() {
        Looper main = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != main) {
            handler = new Handler(main);
        }
        return handler;
    }

    static void post(Runnable task) {
        INSTANCE.handler().post(task);
    }

    static void postDelayed(Runnable task, long delay) {
        INSTANCE.handler().postDelayed(task, delay);
    }

    static void cancel(Runnable task) {
        INSTANCE.handler().removeCallbacks(task);
    }

    static <T> void succeed(final CallbackListener<? super T> listener, final T result) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
    }

    static void fail(final CallbackListener<?> listener, int code, String message) {
        if (listener != null) {
            final ErrorInfo error = new ErrorInfo(code, message);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }

    static void succeed(final StatusListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    static void fail(final StatusListener listener, int code, String message) {
        if (listener != null) {
            final ErrorInfo error = new ErrorInfo(code, message);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }
}
