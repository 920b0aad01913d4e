/*
 * Reads UserEntity rows for a set of user ids and appends each row to the list stored under its id
 * in a map supplied by the caller. Both message loaders call it between their two cursor passes.
 * The map is filled in place and nothing is returned. Keys with no matching row keep the list they
 * already had, which is empty when the call comes from the loaders. Maps with more than 999 keys
 * are split into batches that share the caller's list objects, so the recursive calls fill the
 * caller's own lists.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Set;

/**
 * Holds the database on which the loaders open their transactions and cursors, and on which
 * loadUsers runs its user query.
 */
public final class UserDataAccess implements ChatDao {

    public final androidx.room.RoomDatabase database;
    public UserDataAccess(final androidx.room.RoomDatabase __db) {
        this.database = __db;
    }

    /**
     * Precondition: every key maps to a non-null list, because found users are added to these
     * lists directly. This method opens no transaction of its own.
     */
    public final void loadUsers(
            final androidx.collection.ArrayMap<String, ArrayList<UserEntity>> map) {
        final Set<String> keySet = map.keySet();
        // An empty map returns before any SQL is built, so the statement never has an empty IN
        // list.
        if (keySet.isEmpty()) {
            return;
        }
        // Large key sets are loaded in batches of at most 999 keys
        if (map.size() > 999) {
            // Each batch map is pre-sized to 999, the largest number of keys that one batch can
            // hold.
            androidx.collection.ArrayMap<String, ArrayList<UserEntity>>
                    _tmpInnerMap = new androidx.collection.ArrayMap<>(999);
            int _tmpIndex = 0;
            int _mapIndex = 0;
            final int _limit = map.size();
            // With a map size of 2500, this makes recursive calls with 999, 999 and 502 entries. Each
            // batch holds at most 999 entries, so it takes the non-batched path below.
            while (_mapIndex < _limit) {
                // Copies a reference to the caller's list, not a new list, so users loaded for the
                // batch are added to the list held by the caller's map.
                _tmpInnerMap.put(map.keyAt(_mapIndex), map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    loadUsers(_tmpInnerMap);
                    _tmpInnerMap = new androidx.collection.ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            // Loads the last partial batch. It is skipped when the map size is a multiple of 999, because
            // the final batch was already loaded inside the loop.
            if (_tmpIndex > 0) {
                loadUsers(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _sb = new StringBuilder();
        _sb.append("SELECT `id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name` FROM `UserEntity` WHERE `id` IN (");
        final int _inputSize = keySet.size();
        // Writes one placeholder per key, joined by commas. For example, three keys give IN
        // (?,?,?).
        androidx.room.util.StringUtil.appendPlaceholders(_sb, _inputSize);
        _sb.append(")");
        final String _sql = _sb.toString();
        // The statement binds exactly one argument per key, and nothing else.
        final int _argCount = 0 + _inputSize;
        final androidx.room.RoomSQLiteQuery _stmt = androidx.room.RoomSQLiteQuery.acquire(_sql,
                _argCount);
        // Bind indices start at 1 and follow the keySet iteration order, one index for each
        // placeholder. A null key is bound as NULL, which an IN comparison never matches.
        int _argIndex = 1;
        for (String _item : keySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The cursor is closed in the finally block below, even when building a row throws.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _stmt, false, null);
        try {
            // getColumnIndex returns -1 instead of throwing. Without an id column no row can be
            // matched to a key, so the method returns and the lists stay as they were.
            final int _itemKeyIndex = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            // The other columns are optional. A missing string column gives null, and a missing
            // flag column gives false.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "id");
            final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "name");
            final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "avatar_url");
            final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "initials");
            final int _cursorIndexOfIsOnline = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_online");
            final int _cursorIndexOfIsMe = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_me");
            final int _cursorIndexOfIsBot = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "is_bot");
            final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndex(_cursor, "short_name");
            while (_cursor.moveToNext()) {
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey;
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    // Rows whose id is not a key in the map are skipped. Each row that matches a
                    // key adds one user to that key's list.
                    final ArrayList<UserEntity> _tmpUsersCollection = map.get(_tmpKey);
                    if (_tmpUsersCollection != null) {
                        final UserEntity _item_1;
                        final String _tmpId;
                        if (_cursorIndexOfId == -1) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getString(_cursorIndexOfId);
                        }
                        final String _tmpName;
                        if (_cursorIndexOfName == -1) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final boolean _tmpOnline;
                        if (_cursorIndexOfIsOnline == -1) {
                            _tmpOnline = false;
                        } else {
                            _tmpOnline = _cursor.getInt(_cursorIndexOfIsOnline) != 0;
                        }
                        final boolean _tmpMe;
                        if (_cursorIndexOfIsMe == -1) {
                            _tmpMe = false;
                        } else {
                            _tmpMe = _cursor.getInt(_cursorIndexOfIsMe) != 0;
                        }
                        final boolean _tmpBot;
                        if (_cursorIndexOfIsBot == -1) {
                            _tmpBot = false;
                        } else {
                            _tmpBot = _cursor.getInt(_cursorIndexOfIsBot) != 0;
                        }
                        _item_1 = new UserEntity(_tmpId, _tmpName, _tmpOnline, _tmpMe,
                                _tmpBot);
                        final String _tmpAvatarUrl;
                        // The avatar url, initials and short name are written only when their
                        // column exists. Otherwise those fields keep the values the constructor
                        // left them.
                        if (_cursorIndexOfAvatarUrl != -1) {
                            _tmpAvatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
                            _item_1.avatarUrl = _tmpAvatarUrl;
                        }
                        final String _tmpInitials;
                        if (_cursorIndexOfInitials != -1) {
                            _tmpInitials = _cursor.getString(_cursorIndexOfInitials);
                            _item_1.initials = _tmpInitials;
                        }
                        final String _tmpShortName;
                        if (_cursorIndexOfShortName != -1) {
                            _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
                            _item_1.shortName = _tmpShortName;
                        }
                        _tmpUsersCollection.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }
}
