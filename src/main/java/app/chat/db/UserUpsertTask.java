/*
 * Saves a user as an upsert. It updates the stored row through the DAO's update adapter inside a
 * transaction when the id is found, and inserts it otherwise. The lookup and the write are not
 * wrapped in one transaction.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class UserUpsertTask implements Runnable {

    public final MessagingDB db;
    public final UserEntity user;

    public UserUpsertTask(MessagingDB db, UserEntity user) {
        this.db = db;
        this.user = user;
    }

    @Override
    public void run() {
        UserEntity entity = ((UserDaoImpl) db.getAttachmentDao()).findById(user.id);
        if (entity != null) {
            UserDaoImpl userDao = (UserDaoImpl) db.getAttachmentDao();
            // update the stored user within a transaction
            userDao.__db.assertNotSuspendingTransaction();
            userDao.__db.beginTransaction();
            try {
                // The update writes the fields of the given entity, not the ones just read.
                userDao.__updateAdapterOfUserEntity.handle(user);
                userDao.__db.setTransactionSuccessful();
            } finally {
                userDao.__db.endTransaction();
            }
        } else {
            ((UserDaoImpl) db.getAttachmentDao()).insert(user);
        }
    }
}
