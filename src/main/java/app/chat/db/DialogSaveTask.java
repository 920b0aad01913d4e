/*
 * Writes a dialog and its user links in one outer transaction. It updates the dialog if a row with
 * its id already exists and inserts it otherwise. Then it inserts or replaces every
 * DialogUserEntity in dialogUsers.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

public class DialogSaveTask implements Runnable {

    public final MessagingDB db;
    public final DialogEntity dialog;
    public final List<DialogUserEntity> dialogUsers;

    public DialogSaveTask(MessagingDB db, DialogEntity dialog, List<DialogUserEntity> dialogUsers) {
        this.db = db;
        this.dialog = dialog;
        this.dialogUsers = dialogUsers;
    }

    @Override
    public void run() {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // The existence check decides between update and insert. Both happen inside the
                // outer transaction, so no other write can slip between them.
                DialogEntity dialogInDB = db.getDialogDao().findById(dialog.id);
                if (dialogInDB != null) {
                    db.getDialogDao().update(dialog);
                } else {
                    DialogDaoImpl dialogDao = (DialogDaoImpl) db.getDialogDao();
                    // insert the new dialog within a transaction
                    dialogDao.database.assertNotSuspendingTransaction();
                    // Nested inside runInTransaction, this begin joins the outer transaction, so
                    // the insert is kept only when the outer transaction succeeds.
                    dialogDao.database.beginTransaction();
                    try {
                        dialogDao.insertionAdapter.insert(dialog);
                        dialogDao.database.setTransactionSuccessful();
                    } finally {
                        dialogDao.database.endTransaction();
                    }
                }

                DialogUserDaoImpl dialogUserDao = (DialogUserDaoImpl) db.dialogUserDao();
                // insert or replace all dialog-user links within a transaction
                dialogUserDao.__db.assertNotSuspendingTransaction();
                dialogUserDao.__db.beginTransaction();
                try {
                    // The adapter's SQL is INSERT OR REPLACE, so a duplicate link replaces the old
                    // row. An empty list writes nothing.
                    dialogUserDao.__insertionAdapterOfDialogUserEntity.insert(dialogUsers);
                    dialogUserDao.__db.setTransactionSuccessful();
                } finally {
                    dialogUserDao.__db.endTransaction();
                }
            }
        });
    }
}
