/*
 * Stores a batch of messages inside one outer transaction and, after each insert, moves that
 * message's dialog lastMessageDate forward when the message is newer. A failure on any message
 * propagates out of runInTransaction, so none of the batch is committed.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

public class InsertMessagesRunnable implements Runnable {

    public final MessagingDB database;
    public final List messages;

    public InsertMessagesRunnable(MessagingDB database, List messages) {
        this.database = database;
        this.messages = messages;
    }

    @Override
    public void run() {
        this.database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // The list is raw; an element that is not a MessageEntity throws
                // ClassCastException here.
                for (MessageEntity message : (List<MessageEntity>) messages) {
                    MessageDaoImpl messageDao = (MessageDaoImpl) database.getMessageDao();
                    messageDao.database.assertNotSuspendingTransaction();
                    messageDao.database.beginTransaction();
                    try {
                        messageDao.insertionAdapter.insert(message);
                        messageDao.database.setTransactionSuccessful();
                    } finally {
                        messageDao.database.endTransaction();
                    }
                    DialogEntity dialog = database.getDialogDao().findById(message.dialogId);
                    if (dialog != null) {
                        // Only strictly newer dates count: with a stored 100, a message dated 90
                        // or 100 leaves it alone, while 120 updates it to 120.
                        if (message.date > dialog.lastMessageDate) {
                            dialog.lastMessageDate = message.date;
                            database.getDialogDao().update(dialog);
                        }

                    }
                }
            }
        });
    }
}
