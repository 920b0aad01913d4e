package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

/**
 * Deletes the dialog's stored messages, inserts the given list, and then moves the dialog's
 * lastMessageDate forward to the newest inserted date.
 */
public class UpdateDialogTimestampRunnable implements Runnable{

    public final MessagingDB database;
    public final String dialogId;
    public final List messages;

    public UpdateDialogTimestampRunnable(MessagingDB database, String dialogId, List messages) {
        this.database = database;
        this.dialogId = dialogId;
        this.messages = messages;
    }

    @Override
    public void run() {
        // All three steps run inside one m(...) call, in this order: delete, insert, date update.
        database.m(new Runnable() {
            @Override
            public void run() {
                // delete the dialog's stored messages through the shared statement
                MessageDaoImpl deletingDao = (MessageDaoImpl) database.getMessageDao();
                deletingDao.database.b();
                b.x.a.f.f_2 statement = deletingDao.deleteByDialogStatement.a();
                if (dialogId == null) {
                    statement.b.bindNull(1);
                } else {
                    statement.b.bindString(1, dialogId);
                }
                deletingDao.database.c();
                try {
                    statement.a();
                    deletingDao.database.n();
                } catch (Throwable e) {
                    deletingDao.database.h();
                    deletingDao.deleteByDialogStatement.c(statement);
                    throw e;
                }
                deletingDao.database.h();
                // release the shared statement for reuse
                b.v.m deleteStatement = deletingDao.deleteByDialogStatement;
                // Only when the statement is the shared instance is its a flag set back to false.
                if (statement == deleteStatement.c) {
                    deleteStatement.a.set(false);
                }
                MessageDaoImpl insertingDao = (MessageDaoImpl) database.getMessageDao();
                insertingDao.database.b();
                insertingDao.database.c();
                try {
                    insertingDao.insertionAdapter.e(messages);
                    insertingDao.database.n();
                } finally {
                    insertingDao.database.h();
                }
                // The dialog is read after the insert. A missing dialog skips only the date
                // update.
                DialogEntity dialog = database.getDialogDao().findById(dialogId);
                if (dialog != null) {
                    // maxDate starts at 0, so an empty list changes nothing. For example, dates
                    // 100, 250 and 180 against a stored 200 give 250 and an update. A stored 300
                    // is left as it is.
                    long maxDate = 0;
                    // The raw list is cast per element. An element that is not a MessageEntity
                    // throws ClassCastException.
                    for (MessageEntity message : (List<MessageEntity>) messages) {
                        if (message.date > maxDate) {
                            maxDate = message.date;
                        }
                    }
                    // The date only ever moves forward. An older batch never lowers it.
                    if (maxDate > dialog.lastMessageDate) {
                        dialog.lastMessageDate = maxDate;
                        database.getDialogDao().update(dialog);
                    }
                }
            }
        });

    }
}
