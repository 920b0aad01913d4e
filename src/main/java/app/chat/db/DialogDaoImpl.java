package app.chat.db;

import android.database.Cursor;

import b.v.b_2;
import b.v.c_2;
import b.v.h_2;
import b.v.j;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogDaoImpl extends DialogDao {
  public final h_2 database;

  public final c_2<DialogEntity> insertionAdapter;

  public final b_2<DialogEntity> deletionAdapter;

  public final b_2<DialogEntity> updateAdapter;

  public DialogDaoImpl(h_2 database) {
    this.database = database;
    this.insertionAdapter = new c_2<DialogEntity>(database) {
      @Override
      public String b() {
        // INSERT OR REPLACE overwrites a conflicting row instead of failing.
        return "INSERT OR REPLACE INTO `DialogEntity` (`id`,`title`,`unread_count`,`announcement`,`owner`,`last_message_date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, DialogEntity value) {
        // Bind positions follow the column order in the statement above. Reordering either one
        // without the other shifts every value into the wrong column.
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }

        if (value.title == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.title);
        }

        // unreadCount and lastMessageDate are primitives, so they are never bound as NULL.
        stmt.b.bindLong(3, value.unreadCount);

        final int _tmp;
        _tmp = value.announcement ? 1 : 0;
        stmt.b.bindLong(4, _tmp);

        final int _tmp_1;
        _tmp_1 = value.owner ? 1 : 0;
        stmt.b.bindLong(5, _tmp_1);

        stmt.b.bindLong(6, value.lastMessageDate);
      }
    };
    this.deletionAdapter = new b_2<DialogEntity>(database) {
      @Override
      public String b() {
        return "DELETE FROM `DialogEntity` WHERE `id` = ?";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, DialogEntity value) {
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }

      }
    };
    this.updateAdapter = new b_2<DialogEntity>(database) {
      @Override
      public String b() {
        // The id is bound twice. Position 1 sets it and position 7 selects the row, so the row
        // keeps its id. UPDATE OR ABORT stops the statement on a constraint conflict.
        return "UPDATE OR ABORT `DialogEntity` SET `id` = ?,`title` = ?,`unread_count` = ?,`announcement` = ?,`owner` = ?,`last_message_date` = ? WHERE `id` = ?";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, DialogEntity value) {
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }

        if (value.title == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.title);
        }

        stmt.b.bindLong(3, value.unreadCount);

        final int _tmp;
        _tmp = value.announcement ? 1 : 0;
        stmt.b.bindLong(4, _tmp);

        final int _tmp_1;
        _tmp_1 = value.owner ? 1 : 0;
        stmt.b.bindLong(5, _tmp_1);

        stmt.b.bindLong(6, value.lastMessageDate);

        // Position 7 is the WHERE value and must carry the same id as position 1.
        if (value.id == null) {
          stmt.b.bindNull(7);
        } else {
          stmt.b.bindString(7, value.id);
        }

      }
    };
  }

  @Override
  public void delete(final DialogEntity dialog) {
    // h() sits in finally, so it runs whether or not the adapter call throws. n() is reached only
    // when the adapter call returns normally.
    this.database.b();
    this.database.c();
    try {
      this.deletionAdapter.e(dialog);
      this.database.n();
    } finally {
      this.database.h();
    }
  }

  @Override
  public void update(final DialogEntity dialog) {
    // Same b, c, n, h sequence as delete.
    this.database.b();
    this.database.c();
    try {
      this.updateAdapter.e(dialog);
      this.database.n();
    } finally {
      this.database.h();
    }
  }

  // Returns the first matching row, or null when none exists.
  @Override
  public DialogEntity findById(final String sid) {
    final String _sql = "SELECT * FROM DialogEntity WHERE id=?";
    final j _statement = j.z(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as SQL NULL. Because id=NULL never matches, the result is then null.
    if (sid == null) {
      _statement.K(_argIndex);
    } else {
      _statement.T(_argIndex, sid);
    }
    this.database.b();
    final Cursor _cursor = b.v.p.b_2.b(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b.i.b.f_2.y(_cursor, "id");
      final int _cursorIndexOfTitle = b.i.b.f_2.y(_cursor, "title");
      final int _cursorIndexOfUnreadCount = b.i.b.f_2.y(_cursor, "unread_count");
      final int _cursorIndexOfAnnouncement = b.i.b.f_2.y(_cursor, "announcement");
      final int _cursorIndexOfOwner = b.i.b.f_2.y(_cursor, "owner");
      final int _cursorIndexOfLastMessageDate = b.i.b.f_2.y(_cursor, "last_message_date");
      final DialogEntity _result;
      // Only the first row is read. Any further rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpUnreadCount;
        _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        final boolean _tmpAnnouncement;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAnnouncement);
        _tmpAnnouncement = _tmp != 0;
        final boolean _tmpOwner;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
        _tmpOwner = _tmp_1 != 0;
        // lastMessageDate is not a constructor argument, so it is set after construction.
        _result = new DialogEntity(_tmpId,_tmpTitle,_tmpAnnouncement,_tmpUnreadCount,_tmpOwner);
        final long _tmpLastMessageDate;
        _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
        _result.lastMessageDate = _tmpLastMessageDate;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor close and U() both sit in finally, so they follow every query, whether it
      // succeeds or throws.
      _cursor.close();
      _statement.U();
    }
  }
}
