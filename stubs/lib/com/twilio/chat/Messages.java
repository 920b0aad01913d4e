/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: the messages of a channel of the in-memory chat service
 * (ChatBackend), ordered by index. Media is read from the given stream and kept as bytes.
 */
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Messages {

    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    /** The last count messages, oldest first. */
    public void getLastMessages(int count, CallbackListener<? super List<Message>> listener) {
        getMessagesBefore(Long.MAX_VALUE, count, listener);
    }

    /** At most count messages with an index below the given one, oldest first. */
    public void getMessagesBefore(long index, int count, CallbackListener<? super List<Message>> listener) {
        List<Message> result = new ArrayList<>();
        synchronized (ChatBackend.INSTANCE) {
            List<ChatBackend.MessageRecord> all = channel.record.messages;
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                // A message whose index equals the given one is left out in this stub, while the
                // Twilio SDK returns it along with the ones before it.
                if (all.get(i).index < index) {
                    result.add(0, new Message(channel, all.get(i)));
                }
            }
        }
        ChatBackend.succeed(listener, result);
    }

    public void getMessageByIndex(long index, CallbackListener<? super Message> listener) {
        ChatBackend.MessageRecord record;
        synchronized (ChatBackend.INSTANCE) {
            record = channel.record.find(index);
        }
        if (record == null) {
            ChatBackend.fail(listener, 50500, "Message not found");
        } else {
            ChatBackend.succeed(listener, new Message(channel, record));
        }
    }

    /** Marks every message read by this member; the result is the count left unread, 0. */
    public void setAllMessagesConsumedWithResult(CallbackListener<? super Long> listener) {
        final ChatBackend.MemberRecord self;
        List<ChatClient> targets;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.ChannelRecord record = channel.record;
            self = record.members.get(channel.client.identity);
            if (self == null) {
                ChatBackend.fail(listener, 50400, "Member not found");
                return;
            }
            if (!record.messages.isEmpty()) {
                self.lastConsumedIndex = record.messages.get(record.messages.size() - 1).index;
            }
            targets = ChatBackend.INSTANCE.clientsOf(record.members.keySet());
        }
        for (ChatClient target : targets) {
            final Channel view = target.view(channel.record);
            view.emit(new Channel.Event() {
                @Override
                public void deliver(ChannelListener listener) {
                    listener.onMemberUpdated(view.member(self), Member.UpdateReason.LAST_CONSUMED_MESSAGE_INDEX);
                }
            });
            if (target.identity.equals(self.identity)) {
                target.emit(new ChatClient.Event() {
                    @Override
                    public void deliver(ChatClientListener listener) {
                        listener.onChannelUpdated(view, Channel.UpdateReason.LAST_CONSUMED_MESSAGE_INDEX);
                    }
                });
            }
        }
        ChatBackend.succeed(listener, 0L);
    }

    /**
     * Sends a message from this member. With media, the stream is read off the caller's thread
     * while the progress listener hears of it, and the message is stored when it is all read.
     */
    public void sendMessage(final Message.Options options, final CallbackListener<? super Message> listener) {
        if (options.media == null) {
            store(options, null, listener);
            return;
        }
        ChatBackend.INSTANCE.transfers.execute(new Runnable() {
            @Override
            public void run() {
                final ProgressListener progress = options.progressListener;
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (InputStream in = options.media) {
                    if (progress != null) {
                        ChatBackend.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onStarted();
                            }
                        });
                    }
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        data.write(buffer, 0, read);
                        final long done = data.size();
                        if (progress != null) {
                            ChatBackend.post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.onProgress(done);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    ChatBackend.fail(listener, 50600, "Media upload failed: " + e.getMessage());
                    return;
                }
                final ChatBackend.MediaRecord media = new ChatBackend.MediaRecord(options.mediaType, options.mediaFileName, data.toByteArray());
                if (store(options, media, listener) && progress != null) {
                    ChatBackend.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.onCompleted(media.sid);
                        }
                    });
                }
            }
        });
    }

    private boolean store(Message.Options options, ChatBackend.MediaRecord media, CallbackListener<? super Message> listener) {
        final ChatBackend.MessageRecord message;
        List<ChatClient> targets;
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.ChannelRecord record = channel.record;
            String author = channel.client.identity;
            if (record.destroyed || !record.members.containsKey(author)) {
                ChatBackend.fail(listener, 50400, "Member not found");
                return false;
            }
            channel.endTyping(author);
            message = new ChatBackend.MessageRecord(record.nextIndex++, author, options.body != null ? options.body : "",
                    options.attributes != null ? options.attributes.toString() : "{}", media);
            record.messages.add(message);
            targets = ChatBackend.INSTANCE.clientsOf(record.members.keySet());
        }
        ChatBackend.succeed(listener, new Message(channel, message));
        for (ChatClient target : targets) {
            final Channel view = target.view(channel.record);
            view.emit(new Channel.Event() {
                @Override
                public void deliver(ChannelListener listener) {
                    listener.onMessageAdded(new Message(view, message));
                }
            });
        }
        return true;
    }
}
