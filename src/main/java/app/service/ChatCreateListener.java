package app.service;

import app.chat.db.SetUnreadRunnable;
import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.CallbackListener;

public class ChatCreateListener extends CallbackListener {
    public final ChatService service;
    public final String sid;

    public ChatCreateListener(ChatService chatService, String str) {
        this.service = chatService;
        this.sid = str;
    }

    public void onSuccess(Object obj) {
        // The unread count arrives as a Long and is narrowed to int. The write runs on the
        // messaging database executor.
        Long l = (Long) obj;
        MessagingDB messagingDB = this.service.database;
        String str = this.sid;
        int intValue = l.intValue();
        messagingDB.executor.execute(new SetUnreadRunnable(messagingDB, str, intValue));
    }
}
