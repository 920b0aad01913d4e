package app.chat.db;

import android.database.Cursor;

/**
 * Room-style DAO for UserEntity rows; every statement binds columns in the same order as the
 * column list in its SQL.
 */
public final class UserDaoImpl implements UserDao {
  public final b.v.h_2 __db;

  public final b.v.c_2<UserEntity> __insertionAdapterOfUserEntity;

  public final b.v.b_2<UserEntity> __deletionAdapterOfUserEntity;

  public final b.v.b_2<UserEntity> __updateAdapterOfUserEntity;

  public UserDaoImpl(b.v.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserEntity = new b.v.c_2<UserEntity>(__db) {
      @Override
      public String b() {
        // OR REPLACE means a row whose key matches an existing row overwrites it instead of
        // failing.
        return "INSERT OR REPLACE INTO `UserEntity` (`id`,`name`,`avatar_url`,`initials`,`is_online`,`is_me`,`is_bot`,`short_name`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, UserEntity value) {
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }
        // The name column is written from getDisplayName(), which can return id, so a read-back
        // name may equal the id.
        if (value.getDisplayName() == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.getDisplayName());
        }
        if (value.avatarUrl == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.avatarUrl);
        }
        if (value.initials == null) {
          stmt.b.bindNull(4);
        } else {
          stmt.b.bindString(4, value.initials);
        }
        final int _tmp;
        // Booleans are stored as 1/0; readers treat any non-zero value as true.
        _tmp = value.online ? 1 : 0;
        stmt.b.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.me ? 1 : 0;
        stmt.b.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.bot ? 1 : 0;
        stmt.b.bindLong(7, _tmp_2);
        if (value.shortName == null) {
          stmt.b.bindNull(8);
        } else {
          stmt.b.bindString(8, value.shortName);
        }
      }
    };
    this.__deletionAdapterOfUserEntity = new b.v.b_2<UserEntity>(__db) {
      @Override
      public String b() {
        // A null id binds NULL, and `id` = NULL is never true in SQL, so nothing is deleted.
        return "DELETE FROM `UserEntity` WHERE `id` = ?";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, UserEntity value) {
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfUserEntity = new b.v.b_2<UserEntity>(__db) {
      @Override
      public String b() {
        return "UPDATE OR ABORT `UserEntity` SET `id` = ?,`name` = ?,`avatar_url` = ?,`initials` = ?,`is_online` = ?,`is_me` = ?,`is_bot` = ?,`short_name` = ? WHERE `id` = ?";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, UserEntity value) {
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }
        if (value.getDisplayName() == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.getDisplayName());
        }
        if (value.avatarUrl == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.avatarUrl);
        }
        if (value.initials == null) {
          stmt.b.bindNull(4);
        } else {
          stmt.b.bindString(4, value.initials);
        }
        final int _tmp;
        _tmp = value.online ? 1 : 0;
        stmt.b.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.me ? 1 : 0;
        stmt.b.bindLong(6, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.bot ? 1 : 0;
        stmt.b.bindLong(7, _tmp_2);
        if (value.shortName == null) {
          stmt.b.bindNull(8);
        } else {
          stmt.b.bindString(8, value.shortName);
        }
        // The id is bound twice: position 9 feeds the WHERE clause. Both take the same value, so
        // this adapter cannot change a row's key.
        if (value.id == null) {
          stmt.b.bindNull(9);
        } else {
          stmt.b.bindString(9, value.id);
        }
      }
    };
  }

  /**
   * n() is reached only when f(user) returns normally; h() runs in finally either way.
   */
  public void insert(UserEntity user) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfUserEntity.f(user);
      __db.n();
    } finally {
      __db.h();
    }
  }

  public UserEntity findById(String id) {
    final String _sql = "SELECT * FROM UserEntity WHERE id=?";
    final b.v.j _statement = b.v.j.z(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which "id=?" never matches, so the method then returns null.
    if (id == null) {
      _statement.K(_argIndex);
    } else {
      _statement.T(_argIndex, id);
    }
    __db.b();
    final Cursor _cursor = b.v.p.b_2.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = b.i.b.f_2.y(_cursor, "id");
      final int _cursorIndexOfDisplayName = b.i.b.f_2.y(_cursor, "name");
      final int _cursorIndexOfAvatarUrl = b.i.b.f_2.y(_cursor, "avatar_url");
      final int _cursorIndexOfInitials = b.i.b.f_2.y(_cursor, "initials");
      final int _cursorIndexOfOnline = b.i.b.f_2.y(_cursor, "is_online");
      final int _cursorIndexOfMe = b.i.b.f_2.y(_cursor, "is_me");
      final int _cursorIndexOfBot = b.i.b.f_2.y(_cursor, "is_bot");
      final int _cursorIndexOfShortName = b.i.b.f_2.y(_cursor, "short_name");
      final UserEntity _result;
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
        // The constructor derives initials and shortName, but the stored columns assigned below
        // overwrite them.
        _result = new UserEntity(_tmpId,_tmpDisplayName,_tmpOnline,_tmpMe,_tmpBot);
        _result.avatarUrl = _cursor.getString(_cursorIndexOfAvatarUrl);
        _result.initials = _cursor.getString(_cursorIndexOfInitials);
        // Only the first row is used; any further rows are ignored.
        _result.shortName = _cursor.getString(_cursorIndexOfShortName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released here even when reading the cursor throws.
      _statement.U();
    }
  }
}
