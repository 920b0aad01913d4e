/*
 * Runs a caller-supplied Room query against the dialog DAO's database and turns its first row into
 * a DialogEntity, or null when no row matches. The cursor is closed after every call, while the
 * query object is kept for reuse until finalize releases it.
 */
package app.chat.db;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;

import java.util.concurrent.Callable;

public class DialogByIdCallable implements Callable {
    public final DialogDaoImpl dao;
    public final RoomSQLiteQuery query;

    public DialogByIdCallable(DialogDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        // No cancellation signal is passed, so once started the query runs to completion.
        Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, query, false, null);
        try {
            // Each lookup throws if the result has no column of that name, so a schema mismatch
            // fails before any row is read.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUnreadCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
            final int _cursorIndexOfOwner = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
            final DialogEntity _result;
            // Only the first row is mapped; any further rows are ignored.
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
                // Booleans are stored as integers: any nonzero value reads as true, 0 as false.
                _tmpAnnouncement = _tmp != 0;
                final boolean _tmpOwner;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                _tmpOwner = _tmp_1 != 0;
                // The constructor sets lastMessageDate to 0, so the stored value has to be applied
                // after it.
                _result = new DialogEntity(_tmpId,_tmpTitle,_tmpAnnouncement,_tmpUnreadCount,_tmpOwner);
                final long _tmpLastMessageDate;
                _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                _result.lastMessageDate = _tmpLastMessageDate;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    /**
     * release() runs here rather than in call(), so the query outlives each call.
     */
    @Override
    public void finalize() {
        query.release();
    }
}
