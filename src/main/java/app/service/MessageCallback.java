/*
 * Adapts a chat SDK message callback to the app's ResultCallback, forwarding each error or success
 * to the listener when one was given and dropping the ErrorInfo and Message.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

public class MessageCallback extends CallbackListener<Message> {
    public final ChatService.ResultCallback listener;

    public MessageCallback(ChatService owner, ChatService.ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if(listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onSuccess(Message result) {
        if(listener != null) {
            listener.onSuccess();
        }
    }
}
