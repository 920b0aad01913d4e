/*
 * Adds one to a dialog's unread count: the row is loaded by dialogId, incremented and written back
 * with update. Nothing happens when no dialog has that id.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class IncrementUnreadRunnable implements Runnable {

    public final MessagingDB database;
    public final String dialogId;

    public IncrementUnreadRunnable(MessagingDB database, String dialogId) {
        this.database = database;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.getDialogDao().findById(dialogId);
        if (dialog != null) {
            dialog.unreadCount += 1;
            database.getDialogDao().update(dialog);
        }

    }
}
