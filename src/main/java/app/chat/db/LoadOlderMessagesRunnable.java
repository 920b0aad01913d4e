/*
 * Pages older messages for a dialog: it finds the lowest idx stored locally for dialogId, then
 * asks the chat channel for up to 20 messages before that index, handing the results to a
 * MessagesListCallback built on the same route.
 */
package app.chat.db;

import android.database.Cursor;

import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.Channel;

import app.service.MessageRoute;
import app.service.MessagesListCallback;

public class LoadOlderMessagesRunnable implements Runnable {
    public final MessagingDB database;
    public final MessagingDB.Observer callback;
    public final String dialogId;

    public LoadOlderMessagesRunnable(MessagingDB database, String dialogId, MessagingDB.Observer callback) {
        this.database = database;
        this.dialogId = dialogId;
        this.callback = callback;
    }

    @Override
    public void run() {
        MessageDaoImpl messageDao = (MessageDaoImpl) database.getMessageDao();
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT idx FROM MessageEntity WHERE dialog_id=? ORDER BY idx ASC LIMIT 1", 1);
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }
        messageDao.database.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(messageDao.database, query, false, null);
        Long beforeIndex;
        try {
            // Null when the dialog has no stored messages or its idx is NULL; in that case nothing
            // is fetched.
            beforeIndex = cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
        if (beforeIndex == null) {
            return;
        }
        long beforeIndexValue = beforeIndex;
        // callback must be a MessageRoute; its chatService and chat are used to locate the
        // channel.
        MessageRoute route = (MessageRoute) callback;
        Channel channel = route.chatService.findChannel(route.chat);
        // If no channel is found, the request is dropped silently.
        if (channel != null) {
            channel.getMessages().getMessagesBefore(beforeIndexValue, 20, new MessagesListCallback(route));
        }
    }
}
