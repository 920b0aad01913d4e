/*
 * Chat status listener whose success callback does nothing; the service argument is not kept.
 */
package app.service;

import com.twilio.chat.StatusListener;

public class ChatNoOpListener extends StatusListener {
        public ChatNoOpListener(ChatService service) {
        }

        @Override
        public void onSuccess() {
        }
    }
