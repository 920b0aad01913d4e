/*
 * Runs a message query inside one database transaction and turns each result row into a
 * MessageItem. Each item holds a MessageEntity with its optional media, link, location and files
 * parts, plus a list of users for the row's user_id. The cursor is read twice. The first pass
 * collects distinct user ids as keys of a map of empty lists, dao.loadUsers then receives that
 * map, and the second pass builds the items and reads each one's user list back from the map. call
 * neither binds nor releases the statement, so it stays usable until this object is collected.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A raw Callable, so call returns the List of MessageItem typed as Object.
 */
public class DialogMessagesFetch implements Callable {
  /**
   * Any query arguments must already be bound before call runs, since call only reads this
   * statement.
   */
  public final androidx.room.RoomSQLiteQuery statement;

  /**
   * Supplies dao.database, which holds the transaction and the query, and loadUsers, which runs
   * between the two passes.
   */
  public final UserDataAccess dao;

  public DialogMessagesFetch(UserDataAccess dao, androidx.room.RoomSQLiteQuery _statement) {
    this.dao = dao;
    this.statement = _statement;
  }

  // Releases the query statement once this callable is collected.
  @Override
  public void finalize() {
    statement.release();
  }

  @Override
  public Object call() {
    // The mapping ends with setTransactionSuccessful() only on success. endTransaction() always runs, after the cursor closes.
    dao.database.beginTransaction();
    try {
      // The query runs after beginTransaction, so the reads and the loadUsers call share one
      // transaction.
      final Cursor cursor = androidx.room.util.DBUtil.query(dao.database, statement, true, null);
      try {
        // Each index is looked up once by name. getColumnIndexOrThrow throws if any of these 17
        // columns is missing from the result, so the query must select all of them, in any order.
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfDialogId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "dialog_id");
        final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
        final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text");
        final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int _cursorIndexOfIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "idx");
        final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "title");
        final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "description");
        final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "media_id");
        final int _cursorIndexOfMimeType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "media_mime_type");
        final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "media_filename");
        final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "media_size");
        final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "link_url");
        final int _cursorIndexOfReport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "link_report");
        final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "location_lat");
        final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "location_lng");
        final int _cursorIndexOfFilesJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "files_files");
        // Keys are distinct user ids, and each maps to one list that every row with that id will
        // share.
        final androidx.collection.ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new androidx.collection.ArrayMap<String, ArrayList<UserEntity>>();
        while (cursor.moveToNext()) {
          // Rows with a NULL user_id add no key, and a repeated id reuses its list: ids u1, u2, u1
          // leave two keys.
          if (!cursor.isNull(_cursorIndexOfUserId)) {
            final String _tmpKey;
            _tmpKey = cursor.getString(_cursorIndexOfUserId);
            ArrayList<UserEntity> _tmpRelation = _collectionUsers.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<UserEntity>();
              _collectionUsers.put(_tmpKey, _tmpRelation);
            }
          }
        }
        // Rewinds to before the first row. Without it, the second loop's first moveToNext would
        // return false and the result would be empty.
        cursor.moveToPosition(-1);
        // Called once with the full key set, between the passes. The second pass reads lists from
        // the map after this returns, so items get whatever list the map then holds for their id.
        dao.loadUsers(_collectionUsers);
        // Presized to the row count, because every row yields one item, even a row whose message
        // is null.
        final List<MessageItem> _result = new ArrayList<MessageItem>(cursor.getCount());
        while(cursor.moveToNext()) {
          final MessageItem _item;
          _item = new MessageItem();
          final MessageEntity _tmpMessage;
          // The message is null only when all 17 columns are NULL. One non-NULL column, for
          // example text alone, is enough to build it.
          if (!((cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfDialogId) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfText) && cursor.isNull(_cursorIndexOfDate) && cursor.isNull(_cursorIndexOfIdx) && cursor.isNull(_cursorIndexOfTitle) && cursor.isNull(_cursorIndexOfDescription) && cursor.isNull(_cursorIndexOfId_1) && cursor.isNull(_cursorIndexOfMimeType) && cursor.isNull(_cursorIndexOfFileName) && cursor.isNull(_cursorIndexOfSize) && cursor.isNull(_cursorIndexOfUrl) && cursor.isNull(_cursorIndexOfReport) && cursor.isNull(_cursorIndexOfLatitude) && cursor.isNull(_cursorIndexOfLongitude) && cursor.isNull(_cursorIndexOfFilesJson)))) {
            final String _tmpId;
            _tmpId = cursor.getString(_cursorIndexOfId);
            final String _tmpDialogId;
            _tmpDialogId = cursor.getString(_cursorIndexOfDialogId);
            final String _tmpUserId;
            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            final long _tmpDate;
            _tmpDate = cursor.getLong(_cursorIndexOfDate);
            final long _tmpIdx;
            _tmpIdx = cursor.getLong(_cursorIndexOfIdx);
            _tmpMessage = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
            // The text goes through setTextAndDetectLink instead of a direct field write.
            _tmpMessage.setTextAndDetectLink(cursor.getString(_cursorIndexOfText));
            _tmpMessage.title = cursor.getString(_cursorIndexOfTitle);
            _tmpMessage.description = cursor.getString(_cursorIndexOfDescription);
            final Media _tmpMedia;
            // Media is built if any of its four columns is non-NULL, so a row with only media_size
            // set still gets a Media whose id, type and name are null.
            if (!(cursor.isNull(_cursorIndexOfId_1) && cursor.isNull(_cursorIndexOfMimeType) && cursor.isNull(_cursorIndexOfFileName) && cursor.isNull(_cursorIndexOfSize))) {
              final String _tmpId_1;
              _tmpId_1 = cursor.getString(_cursorIndexOfId_1);
              final String _tmpMimeType;
              _tmpMimeType = cursor.getString(_cursorIndexOfMimeType);
              final String _tmpFileName;
              _tmpFileName = cursor.getString(_cursorIndexOfFileName);
              final long _tmpSize;
              _tmpSize = cursor.getLong(_cursorIndexOfSize);
              _tmpMedia = new Media(_tmpId_1,_tmpMimeType,_tmpFileName,_tmpSize);
            } else {
              _tmpMedia = null;
            }
            _tmpMessage.media = _tmpMedia;
            final LinkAttachment _tmpLink;
            // A link exists when url or report is non-NULL. Report is read as an integer in which
            // any nonzero value, such as 1 or 2, means true and 0 means false.
            if (!(cursor.isNull(_cursorIndexOfUrl) && cursor.isNull(_cursorIndexOfReport))) {
              final String _tmpUrl;
              _tmpUrl = cursor.getString(_cursorIndexOfUrl);
              _tmpLink = new LinkAttachment(_tmpUrl);
              final boolean _tmpReport;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfReport);
              _tmpReport = _tmp != 0;
              _tmpLink.report = _tmpReport;
            } else {
              _tmpLink = null;
            }
            _tmpMessage.link = _tmpLink;
            final LocationAttachment _tmpLocation;
            // Either coordinate being non-NULL is enough to build a location.
            if (!(cursor.isNull(_cursorIndexOfLatitude) && cursor.isNull(_cursorIndexOfLongitude))) {
              final double _tmpLatitude;
              _tmpLatitude = cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new LocationAttachment(_tmpLatitude,_tmpLongitude);
            } else {
              _tmpLocation = null;
            }
            _tmpMessage.location = _tmpLocation;
            final FilesAttachment _tmpFiles;
            // Files depend only on the files_files column, and its JSON text is stored as a string
            // without being parsed here.
            if (!(cursor.isNull(_cursorIndexOfFilesJson))) {
              _tmpFiles = new FilesAttachment();
              _tmpFiles.filesJson = cursor.getString(_cursorIndexOfFilesJson);
            } else {
              _tmpFiles = null;
            }
            _tmpMessage.files = _tmpFiles;
          }  else  {
            _tmpMessage = null;
          }
          _item.message = _tmpMessage;
          // users is never null: a NULL user_id, or an id that the map no longer holds, gives a
          // fresh empty list.
          ArrayList<UserEntity> _tmpUsersCollection = null;
          if (!(cursor.isNull(_cursorIndexOfUserId))) {
            final String _tmpKey_1;
            _tmpKey_1 = cursor.getString(_cursorIndexOfUserId);
            // Items with the same user id receive the same list object, not copies.
            _tmpUsersCollection = _collectionUsers.get(_tmpKey_1);
          }
          if (_tmpUsersCollection == null) {
            _tmpUsersCollection = new ArrayList<UserEntity>();
          }
          _item.users = _tmpUsersCollection;
          _result.add(_item);
        }
        // Without this call, endTransaction treats the transaction as failed and rolls it back, so
        // an exception in either pass or in loadUsers skips it.
        dao.database.setTransactionSuccessful();
        return _result;
      } finally {
        cursor.close();
      }
    } finally {
      dao.database.endTransaction();
    }
  }
}
