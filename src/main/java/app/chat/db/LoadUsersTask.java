/*
 * Runs a caller-supplied user query against the dialog-user DAO's database and maps each row to a
 * UserEntity. The caller builds and binds the RoomSQLiteQuery. call() may be invoked repeatedly,
 * and the query is released only when the task is finalized.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A Callable, so it can be handed to an executor or observable that expects a result.
 */
public class LoadUsersTask implements Callable<List<UserEntity>> {

    public final DialogUserDaoImpl dao;
    /**
     * The query's result must have all eight UserEntity columns, or call() throws.
     */
    public final androidx.room.RoomSQLiteQuery query;

    public LoadUsersTask(DialogUserDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public List<UserEntity> call() {
        // Each call opens a fresh cursor over the same bound query.
        Cursor _cursor = androidx.room.util.DBUtil.query(dao.__db, query, false, null);
        try {
            // Columns are found by name, so the query may select them in any order. A missing
            // column throws IllegalArgumentException.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
            final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
            final int _cursorIndexOfIsOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
            final int _cursorIndexOfIsMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
            final int _cursorIndexOfIsBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
            final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
            // The list is pre-sized to the row count. An empty result returns an empty list, never
            // null.
            final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final UserEntity _item;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                final boolean _tmpIsOnline;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsOnline);
                // Integer flags map to booleans: 0 is false, and any other value is true.
                _tmpIsOnline = _tmp != 0;
                final boolean _tmpIsMe;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsMe);
                _tmpIsMe = _tmp_1 != 0;
                final boolean _tmpIsBot;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsBot);
                _tmpIsBot = _tmp_2 != 0;
                // The constructor covers id, name and the three flags. avatarUrl, initials and
                // shortName are set after construction, so null column values stay null.
                _item = new UserEntity(_tmpId,_tmpName,_tmpIsOnline,_tmpIsMe,_tmpIsBot);
                final String _tmpAvatarUrl;
                _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                _item.avatarUrl = _tmpAvatarUrl;
                final String _tmpInitials;
                _tmpInitials = _cursor.getString(_cursorIndexOfInitials);
                _item.initials = _tmpInitials;
                final String _tmpShortName;
                _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
                _item.shortName = _tmpShortName;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Only the cursor is closed here. The query stays acquired for later calls.
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        // The pooled query goes back to Room only when this task is garbage-collected.
        query.release();
    }
}
