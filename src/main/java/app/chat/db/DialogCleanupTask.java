/*
 * Deletes every stored dialog whose id is not in keepDialogIds. It does this in one database
 * transaction: it reads all DialogEntity rows through the dialog DAO's raw database, then deletes
 * each row that is not kept. Because the read and the deletes share the outer transaction, they
 * commit together.
 */
package app.chat.db;

import android.database.Cursor;

import com.talvolia.messaging.db.MessagingDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DialogCleanupTask implements Runnable {

    public final MessagingDB db;
    public final Set<String> keepDialogIds;

    public DialogCleanupTask(MessagingDB db, Set<String> keepDialogIds) {
        this.db = db;
        this.keepDialogIds = keepDialogIds;
    }

    @Override
    public void run() {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // load every dialog stored in the database
                DialogDaoImpl dialogDao = (DialogDaoImpl) db.getDialogDao();
                // No bind arguments, so the acquired query is created with zero placeholders.
                androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity", 0);
                dialogDao.database.assertNotSuspendingTransaction();
                // Runs the query on the DAO's own database handle, which is why the DAO is cast to
                // DialogDaoImpl.
                Cursor _cursor = androidx.room.util.DBUtil.query(dialogDao.database, _statement, false, null);
                List<DialogEntity> dialogsInDB;
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfUnreadCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "unread_count");
                    final int _cursorIndexOfAnnouncement = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "announcement");
                    final int _cursorIndexOfOwner = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "owner");
                    final int _cursorIndexOfLastMessageDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_message_date");
                    dialogsInDB = new ArrayList<DialogEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final int _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                        // Booleans are stored as integers, and any nonzero value reads as true.
                        final boolean _tmpAnnouncement = _cursor.getInt(_cursorIndexOfAnnouncement) != 0;
                        final boolean _tmpOwner = _cursor.getInt(_cursorIndexOfOwner) != 0;
                        // The constructor takes announcement before unreadCount, which is not the
                        // column order, so keep the arguments in this order.
                        final DialogEntity _item = new DialogEntity(_tmpId, _tmpTitle, _tmpAnnouncement, _tmpUnreadCount, _tmpOwner);
                        // lastMessageDate is not a constructor argument, so it is set after
                        // construction.
                        _item.lastMessageDate = _cursor.getLong(_cursorIndexOfLastMessageDate);
                        dialogsInDB.add(_item);
                    }
                } finally {
                    // The cursor and the pooled query are always released, even if a column lookup
                    // throws.
                    _cursor.close();
                    _statement.release();
                }
                // drop the dialogs whose ids are not kept
                for (int i = dialogsInDB.size() - 1; i >= 0; i--) {
                    DialogEntity dialog = dialogsInDB.get(i);
                    if (!keepDialogIds.contains(dialog.id)) {
                        db.getDialogDao().delete(dialog);
                        dialogsInDB.remove(i);
                    }
                }
            }
        });
    }
}
