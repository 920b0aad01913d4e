/*
 * Listener for sending one chat message: success needs no action, while an error clears the chat
 * service's stored state for the SID given at construction.
 */
package app.service;

import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

public class MessageCallbackListener extends CallbackListener<Message> {
    public final ChatService chatService;
    public final String sid;

    public MessageCallbackListener(ChatService _chatService, String _sid) {
        this.chatService = _chatService;
        this.sid = _sid;
    }


    @Override
    public void onSuccess(Message message) {
        // nothing to do once the message is sent
    }
    @Override
    public void onError(ErrorInfo errorInfo) {
        this.chatService.clearChannelState(this.sid);
    }

}
