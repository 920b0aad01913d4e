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
        this.database.m(new Runnable() {
            @Override
            public void run() {
                for (MessageEntity message : (List<MessageEntity>) messages) {
                    MessageDaoImpl messageDao = (MessageDaoImpl) database.getMessageDao();
                    messageDao.database.b();
                    messageDao.database.c();
                    try {
                        messageDao.insertionAdapter.f(message);
                        messageDao.database.n();
                    } finally {
                        messageDao.database.h();
                    }
                    DialogEntity dialog = database.getDialogDao().findById(message.dialogId);
                    if (dialog != null) {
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
