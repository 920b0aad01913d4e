/*
 * Handles the message list returned by a chat query. It converts the raw messages into the
 * service's message models, then hands them with the string given at construction to an
 * UpdateDialogTimestampRunnable. That runnable runs on the messaging database's executor, so the
 * database work happens there rather than in this callback.
 */
package app.service;

import app.chat.db.UpdateDialogTimestampRunnable;
import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.CallbackListener;

import java.util.List;

public class ChatMessagesListener extends CallbackListener {
    public final ChatService service;
    public final String token;

    public ChatMessagesListener(ChatService chatService, String str) {
        this.service = chatService;
        this.token = str;
    }

    public void onSuccess(Object obj) {
        List list = (List) obj;
        list = this.service.toMessageModels(list);
        MessagingDB messagingDB = this.service.database;
        String str = this.token;
        messagingDB.executor.execute(new UpdateDialogTimestampRunnable(messagingDB, str, list));
    }
}
