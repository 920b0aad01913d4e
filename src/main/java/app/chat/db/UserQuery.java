package app.chat.db;

import android.database.Cursor;

import java.util.concurrent.Callable;

/**
 * Maps the first row of a user query to one UserEntity, or returns null when the query returns no
 * rows. The query runs without a transaction, and the statement is released only when this object
 * is collected. Stored avatar_url, initials and short_name values replace the ones the constructor
 * derives.
 */
public class UserQuery implements Callable {
  public final androidx.room.RoomSQLiteQuery _statement;

  public final UserDaoImpl dao;

  public UserQuery(UserDaoImpl dao, androidx.room.RoomSQLiteQuery _statement) {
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
    // Reads through the DAO's database with no transaction, using whatever arguments were bound to
    // the statement before call.
    final Cursor _cursor = androidx.room.util.DBUtil.query(dao.__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws when the result lacks any of the eight user columns, even if
      // there are no rows.
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
      final int _cursorIndexOfOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
      final int _cursorIndexOfMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
      final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
      final UserEntity _result;
      // Only the first row is used. Later rows are ignored, and an empty result goes to the null
      // branch.
      if(_cursor.moveToFirst()) {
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
        // Initials and shortName derived here are replaced just below by the stored columns.
        _result = new UserEntity(_tmpId,_tmpDisplayName,_tmpOnline,_tmpMe,_tmpBot);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.initials = _cursor.getString(_cursorIndexOfInitials);
        _result.shortName = _cursor.getString(_cursorIndexOfShortName);
      } else {
        // Returned as null, not thrown, so callers must handle a missing user.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
