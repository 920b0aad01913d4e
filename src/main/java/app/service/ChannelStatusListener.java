/*
 * Counts down the shared pending count of the owning ChannelMembersCallback as each member add
 * completes. The listener that brings the count to zero decides the outcome. If no add failed, it
 * registers the channel sid; otherwise it destroys the channel and calls finish().
 */
package app.service;

import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ChannelStatusListener extends StatusListener {

    public ChannelStatusListener(ChannelMembersCallback callback, Channel channel) {
        this.owner = callback;
        this.channel = channel;
    }

    public final ChannelMembersCallback owner;
    public final Channel channel;

    @Override
    public void onSuccess() {
        owner.counter.pending--;
        if (owner.counter.pending == 0) {
            if (!owner.counter.failed) {
                owner.counter.register(channel.getSid());
            } else {
                channel.destroy(null);
                owner.counter.finish();
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        // The flag is set before the decrement, so the last listener to finish sees the failure
        // even if its own add succeeded.
        owner.counter.failed = true;
        owner.counter.pending--;
        if (owner.counter.pending == 0) {
            channel.destroy(null);
            owner.counter.finish();
        }
    }

}
