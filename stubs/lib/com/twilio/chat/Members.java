/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: the members of a channel of the in-memory chat service
 * (ChatBackend).
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Members {

    private final Channel channel;

    Members(Channel channel) {
        this.channel = channel;
    }

    public List<Member> getMembersList() {
        List<Member> result = new ArrayList<>();
        synchronized (ChatBackend.INSTANCE) {
            for (ChatBackend.MemberRecord record : channel.record.members.values()) {
                result.add(channel.member(record));
            }
        }
        return result;
    }

    /**
     * Adds a member. The members already there hear onMemberAdded; the new member's clients hear
     * onChannelJoined and then get the channel synchronized.
     */
    public void addByIdentity(String identity, StatusListener listener) {
        ChatBackend backend = ChatBackend.INSTANCE;
        final ChatBackend.MemberRecord added;
        List<ChatClient> present;
        List<ChatClient> joined;
        synchronized (backend) {
            ChatBackend.ChannelRecord record = channel.record;
            if (record.destroyed) {
                ChatBackend.fail(listener, 50300, "Channel not found");
                return;
            }
            if (identity == null || record.members.containsKey(identity)) {
                ChatBackend.fail(listener, 50404, "Member already exists");
                return;
            }
            present = backend.clientsOf(record.members.keySet());
            backend.user(identity);
            added = new ChatBackend.MemberRecord(identity);
            record.members.put(identity, added);
            joined = backend.clientsOf(java.util.Collections.singleton(identity));
        }
        for (ChatClient target : present) {
            final Channel view = target.view(channel.record);
            view.emit(new Channel.Event() {
                @Override
                public void deliver(ChannelListener listener) {
                    listener.onMemberAdded(view.member(added));
                }
            });
        }
        for (ChatClient target : joined) {
            final Channel view = target.view(channel.record);
            target.emit(new ChatClient.Event() {
                @Override
                public void deliver(ChatClientListener listener) {
                    listener.onChannelJoined(view);
                }
            });
            view.markSynchronized();
        }
        ChatBackend.succeed(listener);
    }
}
