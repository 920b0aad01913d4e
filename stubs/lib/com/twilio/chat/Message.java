/*
 * Stand-in for the Twilio Programmable Chat SDK (com.twilio.chat), which no registry serves.
 * Own code written from the app's calls: a message of a channel of the in-memory chat service
 * (ChatBackend), its media kept as bytes.
 */
package com.twilio.chat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a channel view and one in-memory message record of ChatBackend instead of server data, so
 * getters read the record directly, getMember looks the author up among the channel's current
 * members, and Media.download copies the held bytes on the backend's single transfer thread,
 * posting every listener call to the main looper.
 */
public class Message {

    /** Why a message changed; messages are not changed once sent here. */
    public enum UpdateReason {
    }

    /** What a new message holds: a body and attributes, or media read from a stream. */
    public static class Options {
        String body;
        JSONObject attributes;
        InputStream media;
        String mediaType;
        String mediaFileName;
        ProgressListener progressListener;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withAttributes(JSONObject attributes) {
            this.attributes = attributes;
            return this;
        }

        public Options withMedia(InputStream media, String contentType) {
            this.media = media;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }
    }

    public class Media {

        public String getSid() {
            return record.media.sid;
        }

        public String getType() {
            return record.media.type;
        }

        public String getFileName() {
            return record.media.fileName;
        }

        public long getSize() {
            return record.media.data.length;
        }

        /**
         * Writes the media to the stream off the caller's thread, then closes it; the listeners
         * hear of it on the main looper.
         */
        public void download(final OutputStream out, final StatusListener listener, final ProgressListener progress) {
            final byte[] data = record.media.data;
            final String sid = record.media.sid;
            ChatBackend.INSTANCE.transfers.execute(new Runnable() {
                @Override
                public void run() {
                    if (progress != null) {
                        ChatBackend.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onStarted();
                            }
                        });
                    }
                    try (OutputStream stream = out) {
                        // Writes 8192 bytes at a time and posts onProgress with the running total
                        // after each write. For a 20000-byte media item that gives 8192, 16384 and
                        // then 20000.
                        for (int done = 0; done < data.length; ) {
                            int length = Math.min(8192, data.length - done);
                            stream.write(data, done, length);
                            done += length;
                            final long written = done;
                            if (progress != null) {
                                ChatBackend.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.onProgress(written);
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        ChatBackend.fail(listener, 50600, "Media download failed: " + e.getMessage());
                        return;
                    }
                    if (progress != null) {
                        ChatBackend.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onCompleted(sid);
                            }
                        });
                    }
                    ChatBackend.succeed(listener);
                }
            });
        }
    }

    private final Channel channel;
    private final ChatBackend.MessageRecord record;

    Message(Channel channel, ChatBackend.MessageRecord record) {
        this.channel = channel;
        this.record = record;
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return record.sid;
    }

    public long getMessageIndex() {
        return record.index;
    }

    public String getMessageBody() {
        return record.body;
    }

    /** The author's membership, or null when the author is no member of the channel (now). */
    public Member getMember() {
        synchronized (ChatBackend.INSTANCE) {
            ChatBackend.MemberRecord member = channel.record.members.get(record.author);
            return member != null ? channel.member(member) : null;
        }
    }

    public Date getDateCreatedAsDate() {
        return record.dateCreated;
    }

    public JSONObject getAttributes() throws JSONException {
        return new JSONObject(record.attributes);
    }

    public boolean hasMedia() {
        return record.media != null;
    }

    public Media getMedia() {
        return record.media != null ? new Media() : null;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelSid() {
        return channel.getSid();
    }
}
