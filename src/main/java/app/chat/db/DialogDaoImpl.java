/*
 * Implements the dialog DAO on a RoomDatabase. The constructor builds three statement adapters
 * once, each pairing fixed SQL with a bind method that maps DialogEntity fields to ? slots; delete
 * and update run their adapter inside a transaction, and findById queries directly and maps the
 * first row. The database field is also read by the callables and runnables in this package that
 * query the same table.
 */
package app.chat.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogDaoImpl extends DialogDao {
  public final RoomDatabase database;

  // Not used by the methods in this class; INSERT OR REPLACE means inserting an existing id
  // replaces that row.
  public final EntityInsertionAdapter<DialogEntity> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<DialogEntity> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<DialogEntity> updateAdapter;

  public DialogDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<DialogEntity>(database) {
      @Override
      public String createQuery() {
        // The six ? slots are filled in this column order by bind below.
        return "INSERT OR REPLACE INTO `DialogEntity` (`id`,`title`,`unread_count`,`announcement`,`owner`,`last_message_date`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DialogEntity value) {
        // A null id or title is bound as SQL NULL instead of failing.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }

        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }

        stmt.bindLong(3, value.unreadCount);

        final int _tmp;
        // Booleans are written as 1 or 0, matching the nonzero test used when rows are read.
        _tmp = value.announcement ? 1 : 0;
        stmt.bindLong(4, _tmp);

        final int _tmp_1;
        _tmp_1 = value.owner ? 1 : 0;
        stmt.bindLong(5, _tmp_1);

        stmt.bindLong(6, value.lastMessageDate);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DialogEntity>(database) {
      @Override
      public String createQuery() {
        // Only the id identifies the row; the other fields of the passed entity are ignored.
        return "DELETE FROM `DialogEntity` WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DialogEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }

      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DialogEntity>(database) {
      @Override
      public String createQuery() {
        // Seven slots: six SET values, then the WHERE id; OR ABORT makes a constraint violation
        // abort this statement and surface as an exception.
        return "UPDATE OR ABORT `DialogEntity` SET `id` = ?,`title` = ?,`unread_count` = ?,`announcement` = ?,`owner` = ?,`last_message_date` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, DialogEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }

        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }

        stmt.bindLong(3, value.unreadCount);

        final int _tmp;
        _tmp = value.announcement ? 1 : 0;
        stmt.bindLong(4, _tmp);

        final int _tmp_1;
        _tmp_1 = value.owner ? 1 : 0;
        stmt.bindLong(5, _tmp_1);

        stmt.bindLong(6, value.lastMessageDate);

        // Slot 7 repeats the id, so the row is matched by its own id and the key stays unchanged;
        // a null id compares as NULL in SQL and matches no row.
        if (value.id == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.id);
        }

      }
    };
  }

  @Override
  public void delete(final DialogEntity dialog) {
    // endTransaction() sits in finally, so it runs whether or not the adapter call throws. setTransactionSuccessful() is reached only
    // when the adapter call returns normally.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // The row count returned by handle is dropped, so deleting an id that is not stored is not
      // an error.
      this.deletionAdapter.handle(dialog);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void update(final DialogEntity dialog) {
    // Same transaction sequence as delete.
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // An entity whose id has no row updates nothing and raises no error.
      this.updateAdapter.handle(dialog);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public DialogEntity findById(final String sid) {
    final String _sql = "SELECT * FROM DialogEntity WHERE id=?";
    // Takes a pooled query with one argument slot; the finally block releases it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null sid is bound as NULL; id=NULL is never true in SQL, so the result is null.
    if (sid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sid);
    }
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(this.database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUnreadCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
      final int _cursorIndexOfAnnouncement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
      final int _cursorIndexOfOwner = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
      final int _cursorIndexOfLastMessageDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
      final DialogEntity _result;
      // Only the first row is mapped; an empty result returns null.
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
        // lastMessageDate is read after construction since the constructor resets it to 0.
        _result = new DialogEntity(_tmpId,_tmpTitle,_tmpAnnouncement,_tmpUnreadCount,_tmpOwner);
        final long _tmpLastMessageDate;
        _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
        _result.lastMessageDate = _tmpLastMessageDate;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor close and release() both sit in finally, so they follow every query, whether it
      // succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
