/*
 * Resets one dialog's unread count to zero: it loads the row for dialogId through the dialog DAO,
 * sets the count and writes it back with update, and does nothing when no row has that id.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class ClearUnreadRunnable implements Runnable {

    public final MessagingDB database;
    public final String dialogId;

    public ClearUnreadRunnable(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.getDialogDao().findById(dialogId);
        if (dialog != null) {
            dialog.unreadCount = 0;
            database.getDialogDao().update(dialog);
        }

    }
}
