/*
 * Reads all dialog rows a given query returns into a list of DialogEntity, keeping cursor order;
 * zero rows yields an empty list. Each call opens and closes its own cursor on the DAO's database,
 * and the same RoomSQLiteQuery is reused across calls.
 */
package app.chat.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DialogSnapshotCallable implements Callable {

    public final DialogDaoImpl dao;
    public final RoomSQLiteQuery query;

    public DialogSnapshotCallable(DialogDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        // No cancellation signal is given, so a started read cannot be interrupted.
        Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, query, false, null);
        try {
            // A missing column makes this throw before any row is mapped.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUnreadCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
            final int _cursorIndexOfOwner = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
            // Capacity is the row count, e.g. a 5-row cursor gives a list sized for 5.
            final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
            // Loops from before the first row to past the last, one DialogEntity per row.
            while (_cursor.moveToNext()) {
                final DialogEntity _item;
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
                // Owner and announcement flags use the same rule: 0 is false, anything else true.
                _tmpOwner = _tmp_1 != 0;
                // Constructor arguments follow id, title, announcement, unreadCount, owner, which
                // differs from the column order.
                _item = new DialogEntity(_tmpId,_tmpTitle,_tmpAnnouncement,_tmpUnreadCount,_tmpOwner);
                final long _tmpLastMessageDate;
                _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                _item.lastMessageDate = _tmpLastMessageDate;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a read throws; the query itself is
            // left alone.
            _cursor.close();
        }
    }

    /**
     * release() is deferred to finalize, so every call() reuses the same query.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
