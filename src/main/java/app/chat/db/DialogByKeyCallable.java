package app.chat.db;

import android.database.Cursor;

import b.v.j;

import java.util.concurrent.Callable;

public class DialogByKeyCallable implements Callable {

    public final DialogDaoImpl dao;
    public final j query;

    public DialogByKeyCallable(DialogDaoImpl dao, j query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        Cursor _cursor = b.v.p.b_2.b(dao.database, query, false, null);
        try {
            final int _cursorIndexOfId = b.i.b.f_2.y(_cursor, "id");
            final int _cursorIndexOfTitle = b.i.b.f_2.y(_cursor, "title");
            final int _cursorIndexOfUnreadCount = b.i.b.f_2.y(_cursor, "unread_count");
            final int _cursorIndexOfAnnouncement = b.i.b.f_2.y(_cursor, "announcement");
            final int _cursorIndexOfOwner = b.i.b.f_2.y(_cursor, "owner");
            final int _cursorIndexOfLastMessageDate = b.i.b.f_2.y(_cursor, "last_message_date");
            final DialogEntity _result;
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

    @Override
    public void finalize() {
        query.U();
    }
}
