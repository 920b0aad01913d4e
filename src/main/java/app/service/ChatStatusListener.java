/*
 * On a successful chat status callback, saves the current chat user through the owning service,
 * and skips the save when the service has no chat client.
 */
package app.service;

import com.twilio.chat.ChatClient;
import com.twilio.chat.StatusListener;

public class ChatStatusListener extends StatusListener {
        public final ChatService owner;

        public ChatStatusListener(ChatService owner) {
            this.owner = owner;
        }

        @Override
        public void onSuccess() {
            ChatClient chatClient = this.owner.chatClient;
            if (chatClient != null) {
                this.owner.saveUser(chatClient.getUsers().getMyUser());
            }
        }
    }
