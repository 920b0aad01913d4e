package app.service;

import app.chat.db.SetUnreadRunnable;
import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.CallbackListener;

public class ChatCountListener extends CallbackListener {
    public final ChatService service;
    public final String sid;

    public ChatCountListener(ChatService chatService, String str) {
        this.service = chatService;
        this.sid = str;
    }

    /**
     * The unread count arrives as a Long and is narrowed to int. The write runs on the messaging
     * database executor.
     */
    public void onSuccess(Object obj) {
        Long l = (Long) obj;
        MessagingDB messagingDB = this.service.database;
        String str = this.sid;
        int intValue = l.intValue();
        messagingDB.executor.execute(new SetUnreadRunnable(messagingDB, str, intValue));
    }
}
