/*
 * Builds and posts a notification for a dialog. It reads the dialog's participants through a join
 * of UserEntity with DialogUserEntity, turns them into a title with DialogEntity.joinNames, and
 * passes that title, together with the context, notification data and sound file from the
 * listener's parameters, to downloadSoundAndNotify. The database read finishes before any
 * notification work starts.
 */
package app.chat.db;

import android.database.Cursor;

import com.talvolia.messaging.db.MessagingDB;
import com.talvolia.messaging.twilio.TwilioNotificationReceiver;

import app.messaging.receiver.NotificationReceiverParams;
import app.service.MessagingDbCallback;

import java.util.ArrayList;

import org.aaafoundation.fleet.R;

public class NotifyParticipantsRunnable implements Runnable {

    public final MessagingDB database;
    public final MessagingDB.Callback listener;
    public final String dialogId;

    public NotifyParticipantsRunnable(MessagingDB database, MessagingDB.Callback listener, String dialogId) {
        this.database = database;
        this.listener = listener;
        this.dialogId = dialogId;
    }

    @Override
    public void run() {
        // The DAO returned by getAttachmentDao is cast to UserDaoImpl; only its __db database is
        // used.
        UserDaoImpl userDao = (UserDaoImpl) database.getAttachmentDao();
        // Only users with a DialogUserEntity link to this dialog are returned; a dialog with no
        // links gives an empty list.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM UserEntity INNER JOIN DialogUserEntity ON UserEntity.id=DialogUserEntity.user_id WHERE DialogUserEntity.dialog_id=?",
                1);
        // A null dialogId binds NULL, which matches no link row and yields no users.
        if (dialogId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, dialogId);
        }
        userDao.__db.assertNotSuspendingTransaction();
        Cursor cursor = androidx.room.util.DBUtil.query(userDao.__db, query, false, null);
        ArrayList<UserEntity> users;
        try {
            int indexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int indexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int indexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "avatar_url");
            int indexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "initials");
            int indexOfOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_online");
            int indexOfMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_me");
            int indexOfBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "is_bot");
            int indexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "short_name");
            // Presized to the number of joined rows.
            users = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(indexOfId);
                String name = cursor.getString(indexOfName);
                // Flags are stored as integers; nonzero is true.
                boolean online = cursor.getInt(indexOfOnline) != 0;
                boolean me = cursor.getInt(indexOfMe) != 0;
                boolean bot = cursor.getInt(indexOfBot) != 0;
                // avatarUrl, initials and shortName are not constructor arguments, so they are set
                // afterwards.
                UserEntity user = new UserEntity(id, name, online, me, bot);
                user.avatarUrl = cursor.getString(indexOfAvatarUrl);
                user.initials = cursor.getString(indexOfInitials);
                user.shortName = cursor.getString(indexOfShortName);
                users.add(user);
            }
        } finally {
            // The cursor is closed and release() runs before the title is built, even if reading throws.
            cursor.close();
            query.release();
        }
        // listener must be a MessagingDbCallback and its listener a
        // NotificationReceiverParams, or ClassCastException is thrown.
        MessagingDbCallback callback = (MessagingDbCallback) listener;
        String names = DialogEntity.joinNames(users);
        // An empty name string, for example with no participants or only the current user, falls
        // back to the no_people_in_conv resource.
        String title = names.isEmpty() ? callback.owner.context.getString(R.string.no_people_in_conv) : names;
        NotificationReceiverParams params = (NotificationReceiverParams) callback.listener;
        // The notification data and sound file travel with the parameters; this runnable only
        // supplies the title.
        TwilioNotificationReceiver.downloadSoundAndNotify(params.context, title, params.notificationData, params.soundFile);
    }
}
