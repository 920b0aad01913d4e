/*
 * Runs a user query without opening a transaction and maps every result row into a UserEntity,
 * returning them as a list. Values stored for avatar_url, initials and short_name replace the ones
 * the UserEntity constructor derives. call leaves the statement open for reuse, and it is released
 * only when this object is collected.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A raw Callable whose result is a List of UserEntity, typed as Object.
 */
public class UserListQuery implements Callable {
  public final androidx.room.RoomSQLiteQuery _statement;

  /**
   * Used only for its database field, through which the query runs.
   */
  public final UserDaoImpl dao;

  public UserListQuery(UserDaoImpl dao, androidx.room.RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  // Releases the query statement once this callable is collected.
  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public Object call() {
    // Runs without a transaction and without binding anything, so the statement's arguments must
    // be set beforehand.
    final Cursor _cursor = androidx.room.util.DBUtil.query(dao.__db, _statement, false, null);
    try {
      // Every index is resolved once by name, and getColumnIndexOrThrow throws if any of the eight
      // user columns is missing.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
      final int _cursorIndexOfOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
      final int _cursorIndexOfMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
      final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
      // Presized to the row count. With no rows, the result is an empty list rather than null.
      final List<UserEntity> _result = new ArrayList<UserEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserEntity _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpDisplayName;
        _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final boolean _tmpOnline;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOnline);
        _tmpOnline = _tmp != 0;
        final boolean _tmpMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfMe);
        _tmpMe = _tmp_1 != 0;
        final boolean _tmpBot;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfBot);
        _tmpBot = _tmp_2 != 0;
        // Flags come from integers where any nonzero value is true.
        _item = new UserEntity(_tmpId,_tmpDisplayName,_tmpOnline,_tmpMe,_tmpBot);
        // These three stored values overwrite the ones the constructor just derived, including
        // with NULLs.
        _item.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _item.initials = _cursor.getString(_cursorIndexOfInitials);
        _item.shortName = _cursor.getString(_cursorIndexOfShortName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
