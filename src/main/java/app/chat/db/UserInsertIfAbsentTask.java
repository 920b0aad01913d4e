/*
 * Inserts the given user only when no row with its id exists, so an existing row is left
 * unchanged. The lookup and the insert are not wrapped in a transaction.
 */
package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

public class UserInsertIfAbsentTask implements Runnable {

    public final MessagingDB db;
    public final UserEntity user;

    public UserInsertIfAbsentTask(MessagingDB db, UserEntity user) {
        this.db = db;
        this.user = user;
    }

    @Override
    public void run() {
        // This local user holds the lookup result and hides the field, so this.user is the one
        // being inserted.
        UserEntity user = ((UserDaoImpl) this.db.getAttachmentDao()).findById(this.user.id);
        if (user == null) {
            ((UserDaoImpl) db.getAttachmentDao()).insert(this.user);
        }
    }
}
