/*
 * Runs a caller-supplied Room query on the dialog DAO's database and maps every result row, in
 * cursor order, into a list of DialogEntity. An empty result gives an empty list, never null. The
 * cursor is closed after each call, while the query object stays held for further calls and is
 * released only in finalize.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class DialogListCallable implements Callable {

    public final DialogDaoImpl dao;
    public final androidx.room.RoomSQLiteQuery query;

    public DialogListCallable(DialogDaoImpl dao, androidx.room.RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, query, false, null);
        try {
            // Columns are located by name, so the query may select them in any order, but each
            // must be present or the lookup throws.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfUnreadCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
            final int _cursorIndexOfOwner = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
            // Sized to the row count up front so the list does not grow while filling.
            final List<DialogEntity> _result = new ArrayList<DialogEntity>(_cursor.getCount());
            // A fresh cursor starts before the first row, so moveToNext visits every row once.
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
                // Stored as an integer; nonzero means true.
                _tmpAnnouncement = _tmp != 0;
                final boolean _tmpOwner;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfOwner);
                _tmpOwner = _tmp_1 != 0;
                _item = new DialogEntity(_tmpId,_tmpTitle,_tmpAnnouncement,_tmpUnreadCount,_tmpOwner);
                final long _tmpLastMessageDate;
                _tmpLastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                // Set after construction because the constructor zeroes it.
                _item.lastMessageDate = _tmpLastMessageDate;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }

    @Override
    public void finalize() {
        query.release();
    }
}
