/*
 * Stores a single dialog-user link inside one outer transaction. First it makes sure a user row
 * exists for the link's user id. If none does, it inserts a placeholder user with that id, a null
 * name and all flags false. Then it inserts or replaces the link row.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class DialogUserSaveTask implements Runnable {

    public final MessagingDB db;
    public final DialogUserEntity dialogUser;

    public DialogUserSaveTask(MessagingDB db, DialogUserEntity dialogUser) {
        this.db = db;
        this.dialogUser = dialogUser;
    }

    @Override
    public void run() {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                final String userId = dialogUser.userId;
                // The user DAO here is obtained through getAttachmentDao and cast to UserDaoImpl.
                UserEntity user = ((UserDaoImpl) db.getAttachmentDao()).findById(userId);
                if (user == null) {
                    // The placeholder row keeps the link pointing at an existing user until fuller
                    // user data is saved later.
                    UserEntity newUser = new UserEntity(userId, null, false, false, false);
                    ((UserDaoImpl) db.getAttachmentDao()).insert(newUser);
                }

                DialogUserDaoImpl dialogUserDao = (DialogUserDaoImpl) db.dialogUserDao();
                // insert or replace the dialog-user link within a transaction
                dialogUserDao.__db.assertNotSuspendingTransaction();
                dialogUserDao.__db.beginTransaction();
                try {
                    // The statement is INSERT OR REPLACE, so saving the same link twice leaves one
                    // row.
                    dialogUserDao.__insertionAdapterOfDialogUserEntity.insert(dialogUser);
                    dialogUserDao.__db.setTransactionSuccessful();
                } finally {
                    dialogUserDao.__db.endTransaction();
                }
            }
        });
    }
}
