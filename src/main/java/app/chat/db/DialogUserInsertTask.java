/*
 * Deletes one dialog-user link. The row must match both its dialog id and user id, and the delete
 * runs through the DAO's deletion adapter inside its own transaction.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class DialogUserInsertTask implements Runnable {
    public final MessagingDB db;
    public final DialogUserEntity dialogUser;

    public DialogUserInsertTask(MessagingDB db, DialogUserEntity dialogUser) {
        this.db = db;
        this.dialogUser = dialogUser;
    }

    @Override
    public void run() {
        DialogUserDaoImpl dialogUserDao = (DialogUserDaoImpl) db.dialogUserDao();
        // removes the dialog-user link within a transaction
        dialogUserDao.__db.assertNotSuspendingTransaction();
        dialogUserDao.__db.beginTransaction();
        try {
            // If no row matches, nothing is deleted and no error is raised.
            dialogUserDao.__deletionAdapterOfDialogUserEntity.handle(dialogUser);
            dialogUserDao.__db.setTransactionSuccessful();
        } finally {
            dialogUserDao.__db.endTransaction();
        }
    }
}
