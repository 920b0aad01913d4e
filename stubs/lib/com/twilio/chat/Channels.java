/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: the channels of the in-memory chat service (ChatBackend)
 * as one client sees them.
 */
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Channels {

    private final ChatClient client;

    Channels(ChatClient client) {
        this.client = client;
    }

    /** The channels this client's identity is a member of. */
    public List<Channel> getSubscribedChannels() {
        List<Channel> result = new ArrayList<>();
        synchronized (ChatBackend.INSTANCE) {
            for (ChatBackend.ChannelRecord record : ChatBackend.INSTANCE.channels.values()) {
                if (record.members.containsKey(client.identity)) {
                    result.add(client.view(record));
                }
            }
        }
        return result;
    }

    /** A channel by sid, one the identity is a member of. */
    public void getChannel(String sid, CallbackListener<? super Channel> listener) {
        Channel channel = null;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.ChannelRecord record = ChatBackend.INSTANCE.channels.get(sid);
            if (record != null && record.members.containsKey(client.identity)) {
                channel = client.view(record);
            }
        }
        if (channel == null) {
            ChatBackend.fail(listener, 50300, "Channel not found");
        } else {
            ChatBackend.succeed(listener, channel);
        }
    }

    /** A new channel created by this identity, with no members yet; all channels are private. */
    public void createChannel(String friendlyName, Channel.ChannelType type, CallbackListener<? super Channel> listener) {
        Channel channel;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.ChannelRecord record = new ChatBackend.ChannelRecord("", friendlyName != null ? friendlyName : "", client.identity);
            ChatBackend.INSTANCE.channels.put(record.sid, record);
            channel = client.view(record);
        }
        ChatBackend.succeed(listener, channel);
    }
}
