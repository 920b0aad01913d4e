/*
 * Writes UserEntity rows and reads one back by id. The constructor builds three statement adapters
 * on the shared database: insert-or-replace, delete by id, and update by id. Of these, only the
 * insert adapter is used by a method in this class, and it is wrapped in a transaction. findById
 * acquires and binds its own query, maps at most the first row, and then closes the cursor and
 * releases the statement. The insert and update adapters store getDisplayName() in the name column
 * instead of the raw name field.
 */
package app.chat.db;

import android.database.Cursor;

public final class UserDaoImpl implements UserDao {
  /**
   * Database used by all three adapters, by findById, and by UserListQuery and UserQuery through
   * this field.
   */
  public final androidx.room.RoomDatabase __db;

  /**
   * Writes with INSERT OR REPLACE, so a row that conflicts on a unique constraint is replaced
   * rather than rejected.
   */
  public final androidx.room.EntityInsertionAdapter<UserEntity> __insertionAdapterOfUserEntity;

  /**
   * Deletes by id only; no other field affects which row goes.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<UserEntity> __deletionAdapterOfUserEntity;

  /**
   * Rewrites every column of the row whose id matches value.id.
   */
  public final androidx.room.EntityDeletionOrUpdateAdapter<UserEntity> __updateAdapterOfUserEntity;

  public UserDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new androidx.room.EntityInsertionAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserEntity` (`id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UserEntity value) {
        // Parameters 1 to 8 follow the column order in createQuery, and a null string is bound as
        // SQL NULL, not as an empty string.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        // Binds getDisplayName(), so a null or empty name stores the id instead: name "" with id
        // "u7" writes "u7".
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        if (value.avatarUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.avatarUrl);
        }
        if (value.initials == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.initials);
        }
        // Booleans are bound as 1 or 0, which the readers turn back into booleans with != 0.
        final int _tmp;
        _tmp = value.online ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.me ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.bot ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.shortName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.shortName);
        }
      }
    };
    this.__deletionAdapterOfUserEntity = new androidx.room.EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UserEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfUserEntity = new androidx.room.EntityDeletionOrUpdateAdapter<UserEntity>(__db) {
      @Override
      public String createQuery() {
        // Nine parameters: eight new values, then the id for WHERE. Both ids come from value.id,
        // so this adapter never changes a row's id. OR ABORT makes a constraint conflict fail this
        // statement.
        return "UPDATE OR ABORT `UserEntity` SET `id` = ?,`name` = ?,`avatar_url` = ?,`initials` = ?,`is_online` = ?,`is_me` = ?,`is_bot` = ?,`short_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, UserEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.getDisplayName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDisplayName());
        }
        if (value.avatarUrl == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.avatarUrl);
        }
        if (value.initials == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.initials);
        }
        final int _tmp;
        _tmp = value.online ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.me ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.bot ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        if (value.shortName == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.shortName);
        }
        if (value.id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.id);
        }
      }
    };
  }

  /**
   * setTransactionSuccessful() is reached only when insert(user) returns normally; endTransaction() runs in finally either way.
   */
  public void insert(UserEntity user) {
    // Checked before beginTransaction, so a failed check leaves no transaction open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserEntity.insert(user);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the matching user, or null when no row matches. A null id binds NULL, and id=NULL
   * matches no row in SQL, so a null id also yields null.
   */
  public UserEntity findById(String id) {
    final String _sql = "SELECT * FROM UserEntity WHERE id=?";
    // Acquired with one argument slot and released in the finally below on every path, including
    // exceptions.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    // Runs without a transaction, because this is a single SELECT read while the cursor is open.
    final Cursor _cursor = androidx.room.util.DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAvatarUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "avatar_url");
      final int _cursorIndexOfInitials = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "initials");
      final int _cursorIndexOfOnline = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_online");
      final int _cursorIndexOfMe = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfBot = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_bot");
      final int _cursorIndexOfShortName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "short_name");
      final UserEntity _result;
      // Only the first row is mapped, and any further rows are ignored.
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
        // The constructor derives initials and shortName, but the following lines overwrite them
        // and avatarUrl with the stored columns, so stored values win, even stored NULLs.
        _result = new UserEntity(_tmpId,_tmpDisplayName,_tmpOnline,_tmpMe,_tmpBot);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.initials = _cursor.getString(_cursorIndexOfInitials);
        _result.shortName = _cursor.getString(_cursorIndexOfShortName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
