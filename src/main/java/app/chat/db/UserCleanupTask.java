/*
 * Deletes stored users that are no longer needed, inside one outer transaction. It loads every
 * user that is neither the current user nor a bot. For each one not in keepUserIds, it counts that
 * user's DialogUserEntity links, and it deletes the user only when the count is zero. Users that
 * are kept, linked to a dialog, marked is_me or marked is_bot are never deleted.
 */
package app.chat.db;

import android.database.Cursor;

import com.talvolia.messaging.db.MessagingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserCleanupTask implements Runnable {

    public final MessagingDB db;
    public final Set<String> keepUserIds;

    public UserCleanupTask(MessagingDB db, Set<String> keepUserIds) {
        this.db = db;
        this.keepUserIds = keepUserIds;
    }

    @Override
    public void run() {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // load every user that is neither the current user nor a bot
                UserDaoImpl userDao = (UserDaoImpl) db.getAttachmentDao();
                // Filtering out is_me and is_bot here means the current user and bots are never
                // candidates for deletion. ORDER BY name only sets the order they are checked in.
                androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE is_me=0 AND is_bot=0 ORDER BY name", 0);
                userDao.__db.assertNotSuspendingTransaction();
                Cursor _cursor = androidx.room.util.DBUtil.query(userDao.__db, _statement, false, null);
                List<UserEntity> usersInDB;
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
                    final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
                    final int _cursorIndexOfIsOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
                    final int _cursorIndexOfIsMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
                    final int _cursorIndexOfIsBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
                    final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
                    // Users are read in full, because the deletion adapter needs the entity.
                    usersInDB = new ArrayList<UserEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpName = _cursor.getString(_cursorIndexOfName);
                        final boolean _tmpIsOnline = _cursor.getInt(_cursorIndexOfIsOnline) != 0;
                        final boolean _tmpIsMe = _cursor.getInt(_cursorIndexOfIsMe) != 0;
                        final boolean _tmpIsBot = _cursor.getInt(_cursorIndexOfIsBot) != 0;
                        // The three flags go through the constructor; avatarUrl, initials and
                        // shortName are assigned after it.
                        final UserEntity _item = new UserEntity(_tmpId, _tmpName, _tmpIsOnline, _tmpIsMe, _tmpIsBot);
                        _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                        _item.initials = _cursor.getString(_cursorIndexOfInitials);
                        _item.shortName = _cursor.getString(_cursorIndexOfShortName);
                        usersInDB.add(_item);
                    }
                } finally {
                    _cursor.close();
                    _statement.release();
                }
                // The loop walks backwards so that remove(i) does not skip unchecked entries.
                for (int i = usersInDB.size() - 1; i >= 0; i--) {
                    UserEntity userEntity = usersInDB.get(i);
                    String userId = userEntity.id;
                    // An empty keep set makes every candidate subject to the link count check.
                    if (!keepUserIds.contains(userId)) {
                        // count the dialogs the user still belongs to
                        DialogUserDaoImpl dialogUserDao = (DialogUserDaoImpl) db.dialogUserDao();
                        // The count is per user. For example, u2 with three links is kept, and
                        // with zero links is deleted.
                        androidx.room.RoomSQLiteQuery _countStatement = androidx.room.RoomSQLiteQuery.acquire("SELECT COUNT(user_id) from DialogUserEntity WHERE user_id=?", 1);
                        if (userId == null) {
                            // A null id binds NULL, which matches no row, so the count is 0.
                            _countStatement.bindNull(1);
                        } else {
                            _countStatement.bindString(1, userId);
                        }
                        dialogUserDao.__db.assertNotSuspendingTransaction();
                        Cursor _countCursor = androidx.room.util.DBUtil.query(dialogUserDao.__db, _countStatement, false, null);
                        int usageCount;
                        try {
                            // COUNT always returns one row; the 0 fallback only covers an empty
                            // cursor.
                            usageCount = _countCursor.moveToFirst() ? _countCursor.getInt(0) : 0;
                        } finally {
                            _countCursor.close();
                            _countStatement.release();
                        }
                        if (usageCount == 0) {
                            UserDaoImpl userDaoForDelete = (UserDaoImpl) db.getAttachmentDao();
                            // delete the unused user within a transaction
                            userDaoForDelete.__db.assertNotSuspendingTransaction();
                            // This begin nests in the outer transaction, so every delete commits
                            // or rolls back together with the rest of the run.
                            userDaoForDelete.__db.beginTransaction();
                            try {
                                userDaoForDelete.__deletionAdapterOfUserEntity.handle(userEntity);
                                userDaoForDelete.__db.setTransactionSuccessful();
                            } finally {
                                userDaoForDelete.__db.endTransaction();
                            }
                            // Keeps the list in step with the table after a delete.
                            usersInDB.remove(i);
                        }
                    }
                }
            }
        });
    }
}
