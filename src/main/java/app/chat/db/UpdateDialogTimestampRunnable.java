/*
 * Replaces a dialog's stored messages with a given list and advances its lastMessageDate, all
 * within one outer transaction. The dialog's rows are deleted through the DAO's shared delete
 * statement, the list is inserted, and then the dialog row is updated only if the newest message
 * is later than the stored time.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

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
        database.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // delete the dialog's stored messages through the shared statement
                MessageDaoImpl deletingDao = (MessageDaoImpl) database.getMessageDao();
                deletingDao.database.assertNotSuspendingTransaction();
                // The shared statement must be released on both the success and failure paths
                // below so that it can be reused.
                androidx.sqlite.db.SupportSQLiteStatement statement = deletingDao.deleteByDialogStatement.acquire();
                if (dialogId == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, dialogId);
                }
                deletingDao.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    deletingDao.database.setTransactionSuccessful();
                } catch (Throwable e) {
                    deletingDao.database.endTransaction();
                    deletingDao.deleteByDialogStatement.release(statement);
                    throw e;
                }
                deletingDao.database.endTransaction();
                // release the shared statement for reuse
                androidx.room.SharedSQLiteStatement deleteStatement = deletingDao.deleteByDialogStatement;
                deleteStatement.release(statement);
                MessageDaoImpl insertingDao = (MessageDaoImpl) database.getMessageDao();
                insertingDao.database.assertNotSuspendingTransaction();
                insertingDao.database.beginTransaction();
                try {
                    // Inserts the whole list in one call; its elements must be MessageEntity for
                    // the later loop's cast.
                    insertingDao.insertionAdapter.insert(messages);
                    insertingDao.database.setTransactionSuccessful();
                } finally {
                    insertingDao.database.endTransaction();
                }
                DialogEntity dialog = database.getDialogDao().findById(dialogId);
                if (dialog != null) {
                    // Starting at 0 means an empty list, or one with no positive dates, never
                    // changes the dialog.
                    long maxDate = 0;
                    for (MessageEntity message : (List<MessageEntity>) messages) {
                        if (message.date > maxDate) {
                            maxDate = message.date;
                        }
                    }
                    // For example, dates 50, 200 and 120 give 200; a stored 150 becomes 200, while
                    // a stored 300 is kept, so the time never moves back.
                    if (maxDate > dialog.lastMessageDate) {
                        dialog.lastMessageDate = maxDate;
                        database.getDialogDao().update(dialog);
                    }
                }
            }
        });

    }
}
