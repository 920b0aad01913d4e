/*
 * Overwrites a dialog's unread count with the given value by loading the row for dialogId and
 * saving it with update; an unknown id leaves everything unchanged. The value is stored as given,
 * with no range check.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class SetUnreadRunnable implements Runnable {

    public final MessagingDB database;
    public final String dialogId;
    public final int unreadCount;

    public SetUnreadRunnable(MessagingDB database, String dialogId, int unreadCount) {
        this.database = database;
        this.dialogId = dialogId;
        this.unreadCount = unreadCount;
    }

    @Override
    public void run() {
        DialogEntity dialog = database.getDialogDao().findById(dialogId);
        if (dialog != null) {
            dialog.unreadCount = unreadCount;
            database.getDialogDao().update(dialog);
        }

    }
}
