/*
 * Handles the result of fetching a chat channel for removal. On success it either destroys or
 * leaves the channel, and both paths report through one ChannelDestroyListener that reads this
 * object's callback. A fetch error goes straight to the same error handler.
 */
package app.service;

import app.chat.viewmodel.DeleteErrorListener;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.Channel;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ChannelCallback extends CallbackListener<Object> {
    public final ChatService service;
    public final ChatService.AttributesCallback callback;

    public ChannelCallback(ChatService service, ChatService.AttributesCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    /**
     * A failed fetch ends like a failed delete: DeleteErrorListener.onError is called.
     */
    @Override
    public void onError(ErrorInfo errorInfo) {
        if (callback != null) {
            ((DeleteErrorListener) callback).onError();
        }
    }

    @Override
    public void onSuccess(Object o) {
        // The fetch result arrives untyped and is cast to Channel, so this listener must only be
        // given to a channel fetch.
        Channel channel = (Channel) o;

        // Shared by destroy and leave, so the caller sees one success or error path whichever
        // branch runs.
        StatusListener listener = new ChannelDestroyListener(this);

        // The creator destroys the channel, anyone else only leaves it
        if (channel.getCreatedBy().equals(service.identity)) {
            channel.destroy(listener);
        } else {
            channel.leave(listener);
        }
    }
}
