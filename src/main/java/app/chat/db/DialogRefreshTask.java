/*
 * Looks up one dialog by id and passes the result to the DAO's delete, with no surrounding
 * transaction.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class DialogRefreshTask implements Runnable {
    public final MessagingDB db;
    public final String dialogId;

    public DialogRefreshTask(MessagingDB db, String dialogId) {
        this.db = db;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = db.getDialogDao().findById(dialogId);
        db.getDialogDao().delete(dialog);
    }
}
