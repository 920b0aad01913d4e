/*
 * Maps the result of a message query, run inside a database transaction, into a list of
 * MessageItem. Each item carries a MessageEntity with optional media, link, location and files
 * parts and the users for its user_id. The cursor is scanned twice. The first scan gathers each
 * distinct user_id into a map of empty lists, dao.loadUsers is handed that map, and the second
 * scan builds one item per row, taking its user list from the map. The statement is read by call
 * but released only when this object is collected.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable, so the List of MessageItem is returned as Object.
 */
public class DialogMessagesQuery implements Callable {
  /**
   * call reads this statement but never binds it, so any arguments have to be bound beforehand.
   */
  public final androidx.room.RoomSQLiteQuery _statement;

  /**
   * Gives access to dao.database for the transaction and query, and to loadUsers between the two
   * scans.
   */
  public final UserDataAccess dao;

  public DialogMessagesQuery(UserDataAccess dao, androidx.room.RoomSQLiteQuery _statement) {
    this.dao = dao;
    this._statement = _statement;
  }

  // Releases the query statement once this callable is collected.
  @Override
  public void finalize() {
    _statement.release();
  }

  @Override
  public Object call() {
    // setTransactionSuccessful() is called only after every row is mapped. endTransaction() runs in the outer finally, after the
    // cursor is closed.
    dao.database.beginTransaction();
    try {
      // Opened after beginTransaction, so both scans and loadUsers run inside the same
      // transaction.
      final Cursor _cursor = androidx.room.util.DBUtil.query(dao.database, _statement, true, null);
      try {
        // Indices are resolved once by column name, and getColumnIndexOrThrow throws when any of
        // these 17 columns is absent from the query result.
        final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfDialogId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
        final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
        final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
        final int _cursorIndexOfIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
        final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
        final int _cursorIndexOfMimeType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
        final int _cursorIndexOfFileName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
        final int _cursorIndexOfSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
        final int _cursorIndexOfUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
        final int _cursorIndexOfReport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
        final int _cursorIndexOfLatitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
        final int _cursorIndexOfLongitude = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
        final int _cursorIndexOfFilesJson = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
        // One entry per distinct user id, each holding the single list later attached to every row
        // with that id.
        final androidx.collection.ArrayMap<String, ArrayList<UserEntity>> _collectionUsers = new androidx.collection.ArrayMap<String, ArrayList<UserEntity>>();
        while (_cursor.moveToNext()) {
          // NULL user ids are skipped, and a repeated id finds its list already present: rows u1,
          // u1, u2 give two entries.
          if (!_cursor.isNull(_cursorIndexOfUserId)) {
            final String _tmpKey;
            _tmpKey = _cursor.getString(_cursorIndexOfUserId);
            ArrayList<UserEntity> _tmpRelation = _collectionUsers.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<UserEntity>();
              _collectionUsers.put(_tmpKey, _tmpRelation);
            }
          }
        }
        // Moves back before the first row, because the first scan left the cursor past the last
        // row, where moveToNext would return false at once.
        _cursor.moveToPosition(-1);
        // Receives the complete key set once, before any item exists. The second scan then reads
        // each list from the map as it stands after this call.
        dao.loadUsers(_collectionUsers);
        // Sized to the row count, since each row produces exactly one item, whether or not its
        // message is null.
        final List<MessageItem> _result = new ArrayList<MessageItem>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final MessageItem _item;
          _item = new MessageItem();
          final MessageEntity _tmpMessage;
          // The message is left null only if every one of the 17 columns is NULL. A row with, say,
          // only a date still produces a MessageEntity.
          if (!((_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate) && _cursor.isNull(_cursorIndexOfIdx) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfFilesJson)))) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpDialogId;
            _tmpDialogId = _cursor.getString(_cursorIndexOfDialogId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            final long _tmpDate;
            _tmpDate = _cursor.getLong(_cursorIndexOfDate);
            final long _tmpIdx;
            _tmpIdx = _cursor.getLong(_cursorIndexOfIdx);
            _tmpMessage = new MessageEntity(_tmpId,_tmpDialogId,_tmpUserId,_tmpDate,_tmpIdx);
            // Text is set through setTextAndDetectLink rather than assigned to a field.
            _tmpMessage.setTextAndDetectLink(_cursor.getString(_cursorIndexOfText));
            _tmpMessage.title = _cursor.getString(_cursorIndexOfTitle);
            _tmpMessage.description = _cursor.getString(_cursorIndexOfDescription);
            final Media _tmpMedia;
            // Any one of the four media columns being non-NULL creates a Media. For example, a
            // non-NULL media_filename alone gives a Media with a null id and type.
            if (!(_cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfMimeType) && _cursor.isNull(_cursorIndexOfFileName) && _cursor.isNull(_cursorIndexOfSize))) {
              final String _tmpId_1;
              _tmpId_1 = _cursor.getString(_cursorIndexOfId_1);
              final String _tmpMimeType;
              _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
              final String _tmpFileName;
              _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
              final long _tmpSize;
              _tmpSize = _cursor.getLong(_cursorIndexOfSize);
              _tmpMedia = new Media(_tmpId_1,_tmpMimeType,_tmpFileName,_tmpSize);
            } else {
              _tmpMedia = null;
            }
            _tmpMessage.media = _tmpMedia;
            final LinkAttachment _tmpLink;
            // Built when url or report is non-NULL. The report integer maps to true for any
            // nonzero value and to false for 0.
            if (!(_cursor.isNull(_cursorIndexOfUrl) && _cursor.isNull(_cursorIndexOfReport))) {
              final String _tmpUrl;
              _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
              _tmpLink = new LinkAttachment(_tmpUrl);
              final boolean _tmpReport;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfReport);
              _tmpReport = _tmp != 0;
              _tmpLink.report = _tmpReport;
            } else {
              _tmpLink = null;
            }
            _tmpMessage.link = _tmpLink;
            final LocationAttachment _tmpLocation;
            // A location is built if at least one coordinate is non-NULL.
            if (!(_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude))) {
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              _tmpLocation = new LocationAttachment(_tmpLatitude,_tmpLongitude);
            } else {
              _tmpLocation = null;
            }
            _tmpMessage.location = _tmpLocation;
            final FilesAttachment _tmpFiles;
            // Only files_files decides this part, and its JSON text is kept as a raw string.
            if (!(_cursor.isNull(_cursorIndexOfFilesJson))) {
              _tmpFiles = new FilesAttachment();
              _tmpFiles.filesJson = _cursor.getString(_cursorIndexOfFilesJson);
            } else {
              _tmpFiles = null;
            }
            _tmpMessage.files = _tmpFiles;
          }  else  {
            _tmpMessage = null;
          }
          _item.message = _tmpMessage;
          // Falls back to a new empty list when user_id is NULL or the map lacks that id, so users
          // is never null.
          ArrayList<UserEntity> _tmpUsersCollection = null;
          if (!(_cursor.isNull(_cursorIndexOfUserId))) {
            final String _tmpKey_1;
            _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
            // Every item with this user id gets this same list instance.
            _tmpUsersCollection = _collectionUsers.get(_tmpKey_1);
          }
          if (_tmpUsersCollection == null) {
            _tmpUsersCollection = new ArrayList<UserEntity>();
          }
          _item.users = _tmpUsersCollection;
          _result.add(_item);
        }
        // Reached only after every row is mapped. If it is skipped, endTransaction rolls the
        // transaction back.
        dao.database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      dao.database.endTransaction();
    }
  }
}
