/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: one client's view of a channel of the in-memory chat
 * service (ChatBackend). Results and events arrive on the main looper.
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    /**
     * Only PRIVATE exists in this stub; the SDK's ChannelType also has PUBLIC.
     */
    public enum ChannelType {
        PRIVATE
    }

    public enum NotificationLevel {
        DEFAULT,
        MUTED
    }

    /**
     * The SDK's status also has IDENTIFIER, METADATA and FAILED; this stub knows only NONE and ALL
     * and switches once markSynchronized's event is delivered.
     */
    public enum SynchronizationStatus {
        NONE,
        ALL
    }

    /**
     * This stub carries one reason only; the SDK's UpdateReason also names other changes, such as
     * attributes, friendly name and status.
     */
    public enum UpdateReason {
        LAST_CONSUMED_MESSAGE_INDEX
    }

    final ChatClient client;
    final ChatBackend.ChannelRecord record;
    private final List<ChannelListener> listeners = new ArrayList<>();
    private final Messages messages = new Messages(this);
    private final Members members = new Members(this);
    private SynchronizationStatus status = SynchronizationStatus.NONE;

    Channel(ChatClient client, ChatBackend.ChannelRecord record) {
        this.client = client;
        this.record = record;
    }

    public String getSid() {
        return record.sid;
    }

    public String getUniqueName() {
        return record.uniqueName;
    }

    public String getFriendlyName() {
        return record.friendlyName;
    }

    public String getCreatedBy() {
        return record.createdBy;
    }

    /** The messages, for members of the channel only. */
    public Messages getMessages() {
        synchronized (ChatBackend.INSTANCE) {
            return !record.destroyed && record.members.containsKey(client.identity) ? messages : null;
        }
    }

    public Members getMembers() {
        return members;
    }

    public SynchronizationStatus getSynchronizationStatus() {
        return status;
    }

    public void addListener(ChannelListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /** Tells the listeners that the channel is fully known to this client. */
    void markSynchronized() {
        emit(new Event() {
            @Override
            public void deliver(ChannelListener listener) {
                // The status changes only while an event is delivered to a listener, so a channel
                // with no listener attached stays NONE in this stub, whereas the SDK updates it
                // whether or not listeners are present.
                status = SynchronizationStatus.ALL;
                listener.onSynchronizationChanged(Channel.this);
            }
        });
    }

    /** Runs an event for each listener on the main looper, unless the client is gone by then. */
    void emit(final Event event) {
        ChatBackend.post(new Runnable() {
            @Override
            public void run() {
                if (client.isShutdown()) {
                    return;
                }
                List<ChannelListener> targets;
                synchronized (listeners) {
                    targets = new ArrayList<>(listeners);
                }
                for (ChannelListener listener : targets) {
                    event.deliver(listener);
                }
            }
        });
    }

    /** This client's view of a member of the channel. */
    Member member(ChatBackend.MemberRecord record) {
        return new Member(this, record);
    }

    public void destroy(StatusListener listener) {
        ChatBackend backend = ChatBackend.INSTANCE;
        List<ChatClient> targets;
        synchronized (backend) {
            if (record.destroyed || !record.members.containsKey(client.identity)) {
                ChatBackend.fail(listener, 50300, "Channel not found");
                return;
            }
            record.destroyed = true;
            backend.channels.remove(record.sid);
            targets = backend.clientsOf(record.members.keySet());
        }
        for (ChatClient target : targets) {
            final Channel channel = target.view(record);
            target.emit(new ChatClient.Event() {
                @Override
                public void deliver(ChatClientListener listener) {
                    listener.onChannelDeleted(channel);
                }
            });
        }
        ChatBackend.succeed(listener);
    }

    public void leave(StatusListener listener) {
        ChatBackend backend = ChatBackend.INSTANCE;
        List<ChatClient> targets;
        final ChatBackend.MemberRecord left;
        synchronized (backend) {
            if (record.destroyed || !record.members.containsKey(client.identity)) {
                ChatBackend.fail(listener, 50400, "Member not found");
                return;
            }
            targets = backend.clientsOf(record.members.keySet());
            endTyping(client.identity);
            left = record.members.remove(client.identity);
        }
        for (ChatClient target : targets) {
            final Channel channel = target.view(record);
            channel.emit(new Event() {
                @Override
                public void deliver(ChannelListener listener) {
                    listener.onMemberDeleted(channel.member(left));
                }
            });
        }
        ChatBackend.succeed(listener);
    }

    public void setNotificationLevel(NotificationLevel level, StatusListener listener) {
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.MemberRecord self = record.members.get(client.identity);
            if (self == null) {
                ChatBackend.fail(listener, 50400, "Member not found");
                return;
            }
            self.notificationLevel = level;
        }
        ChatBackend.succeed(listener);
    }

    public void getMessagesCount(CallbackListener<? super Long> listener) {
        long count;
        synchronized (ChatBackend.INSTANCE) {
            count = record.messages.size();
        }
        ChatBackend.succeed(listener, count);
    }

    /** Messages after this member's last consumed index; all of them when it has none. */
    public void getUnconsumedMessagesCount(CallbackListener<? super Long> listener) {
        long count = 0;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.MemberRecord self = record.members.get(client.identity);
            if (self == null) {
                ChatBackend.fail(listener, 50400, "Member not found");
                return;
            }
            for (ChatBackend.MessageRecord message : record.messages) {
                if (self.lastConsumedIndex == null || message.index > self.lastConsumedIndex) {
                    count++;
                }
            }
        }
        ChatBackend.succeed(listener, count);
    }

    /**
     * Tells the other members that this one is typing; it counts as typing until no call came for
     * ChatBackend.TYPING_TIMEOUT or it sends a message.
     */
    public void typing() {
        ChatBackend backend = ChatBackend.INSTANCE;
        synchronized (backend) {
            final ChatBackend.MemberRecord self = record.members.get(client.identity);
            if (record.destroyed || self == null) {
                return;
            }
            Runnable end = record.typing.get(self.identity);
            if (end != null) {
                ChatBackend.cancel(end);
            } else {
                for (ChatClient target : others()) {
                    final Channel channel = target.view(record);
                    channel.emit(new Event() {
                        @Override
                        public void deliver(ChannelListener listener) {
                            listener.onTypingStarted(channel, channel.member(self));
                        }
                    });
                }
                end = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ChatBackend.INSTANCE) {
                            endTyping(self.identity);
                        }
                    }
                };
                record.typing.put(self.identity, end);
            }
            ChatBackend.postDelayed(end, ChatBackend.TYPING_TIMEOUT);
        }
    }

    /** Ends the typing of a member, if it is typing; the caller holds the backend lock. */
    void endTyping(String identity) {
        Runnable end = record.typing.remove(identity);
        if (end == null) {
            return;
        }
        ChatBackend.cancel(end);
        ChatBackend.MemberRecord member = record.members.get(identity);
        final ChatBackend.MemberRecord typist = member != null ? member : new ChatBackend.MemberRecord(identity);
        for (ChatClient target : ChatBackend.INSTANCE.clientsOf(record.members.keySet())) {
            if (!target.identity.equals(identity)) {
                final Channel channel = target.view(record);
                channel.emit(new Event() {
                    @Override
                    public void deliver(ChannelListener listener) {
                        listener.onTypingEnded(channel, channel.member(typist));
                    }
                });
            }
        }
    }

    /** Connected clients of the other members; the caller holds the backend lock. */
    List<ChatClient> others() {
        List<ChatClient> result = new ArrayList<>();
        for (ChatClient target : ChatBackend.INSTANCE.clientsOf(record.members.keySet())) {
            if (!target.identity.equals(client.identity)) {
                result.add(target);
            }
        }
        return result;
    }

    interface Event {
        void deliver(ChannelListener listener);
    }
}
