/*
 * Reports a chat message send to a ChatService.ResultCallback as a plain success or error. Both
 * the sent Message and the ErrorInfo are discarded, and a null callback ignores the outcome.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

public class MessageSendResultListener extends CallbackListener<Message> {

    public final ChatService.ResultCallback callback;

    /**
     * The owner argument is not kept.
     */
    public MessageSendResultListener(ChatService owner, ChatService.ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Message result) {

        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(ErrorInfo info) {

        if (callback != null) {
            callback.onError();
        }
    }
}
