/*
 * Receives a chat channel and adds each identity in the set as a member. Each add gets its own
 * ChannelStatusListener, and all of them share this object's counter. A missing members object or
 * a failed channel request ends the operation through finish().
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Members;

import java.util.HashSet;

public class ChannelMembersCallback extends CallbackListener {

    public ChannelMembersCallback(ChatService service, ChatService.ChannelStateListener counter, HashSet<String> identities) {
        super();
        this.counter = counter;
        this.identities = identities;
    }

    public final ChatService.ChannelStateListener counter;
    public final HashSet<String> identities;

    @Override
    public void onSuccess(Object data) {
        final Channel channel = (Channel) data;
        Members members = channel.getMembers();
        if (members == null) {
            channel.destroy(null);
            counter.finish();
        } else {
            // Set before any add is issued, because each listener decrements it and acts at zero;
            // an empty set leaves it at 0 with no listener to run, so nothing further happens
            // here.
            counter.pending = this.identities.size();
            for (String identity : this.identities) {
                members.addByIdentity(identity, new ChannelStatusListener(this, channel));
            }
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        counter.finish();
    }

}
