/*
 * Runs one prepared message query in a transaction and returns a single MessageItem built from the
 * first row, or null when the query returns no rows. It uses the same two-pass scheme as
 * DialogMessagesLoader. The first pass gathers every distinct non-null user_id across all rows.
 * UserDataAccess.loadUsers then fills a list for each of those ids. Finally the item is built and
 * given its user list. Users are therefore looked up for every row's user_id, although only the
 * first row's list reaches the result.
 */
package app.chat.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * call() returns either a MessageItem or null, typed as Object.
 */
public class FirstMessageLoader implements Callable {

    /**
     * Supplies the database for the transaction and the cursor, as well as the loadUsers step.
     */
    public final UserDataAccess userDao;
    /**
     * This query must return every column named in call(), or getColumnIndexOrThrow throws before
     * the item is built.
     */
    public final androidx.room.RoomSQLiteQuery query;

    public FirstMessageLoader(UserDataAccess userDao, androidx.room.RoomSQLiteQuery query) {
        this.userDao = userDao;
        this.query = query;
    }

    /**
     * Releases the query only on finalization, so call() may reuse the query any number of times
     * before then.
     */
    @Override
    public void finalize() {
        query.release();
    }

    /**
     * Produces null for an empty result. It produces a MessageItem with a null message when the
     * first row is entirely null. Otherwise it produces a MessageItem that carries both the
     * message and its users.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object call() {
        // Opening the transaction first keeps the row read and the user lookup inside one
        // transaction. Success is marked only once the item is built.
        userDao.database.beginTransaction();
        try {
            final Cursor _cursor = androidx.room.util.DBUtil.query(userDao.database, query, true, null);
            try {
                // The indices are resolved once up front and are shared by the key pass and the
                // build step.
                final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfDialogId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "dialog_id");
                final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
                final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
                final int _cursorIndexOfIdx = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "idx");
                final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfDescription = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfMediaId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
                final int _cursorIndexOfMediaMimeType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
                final int _cursorIndexOfMediaFilename = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_filename");
                final int _cursorIndexOfMediaSize = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_size");
                final int _cursorIndexOfLinkUrl = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link_url");
                final int _cursorIndexOfLinkReport = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "link_report");
                final int _cursorIndexOfLocationLat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location_lat");
                final int _cursorIndexOfLocationLng = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "location_lng");
                final int _cursorIndexOfFilesFiles = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "files_files");
                // Keyed by user_id. Each value starts as an empty list and is filled in place by
                // loadUsers.
                final androidx.collection.ArrayMap<String, ArrayList<UserEntity>>
                        _collectionUsers = new androidx.collection.ArrayMap<String, ArrayList<UserEntity>>();
                // This pass visits every row, not only the first, so users are loaded for the user
                // id of every row.
                while (_cursor.moveToNext()) {
                    if (!_cursor.isNull(_cursorIndexOfUserId)) {
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfUserId);
                        if (_collectionUsers.get(_tmpKey) == null) {
                            _collectionUsers.put(_tmpKey, new ArrayList<UserEntity>());
                        }
                    }
                }
                // moveToFirst below jumps straight to row 0 from any position, so the build step
                // does not depend on this rewind.
                _cursor.moveToPosition(-1);
                // Fills the lists that the map holds. The list found for the first row's user_id
                // is the same object that the map stores.
                userDao.loadUsers(_collectionUsers);
                final MessageItem _result;
                // moveToFirst returns false only for an empty result, and in that case the method
                // returns null. Rows after the first are never read here.
                if (_cursor.moveToFirst()) {
                    final MessageEntity _item_1;
                    // If all seventeen message columns are null, the result is still a
                    // MessageItem, with its message left null. This differs from the empty-cursor
                    // case, which returns null.
                    if (!((_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfDialogId)
                            && _cursor.isNull(_cursorIndexOfUserId) && _cursor
                            .isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfDate)
                            && _cursor.isNull(_cursorIndexOfIdx) && _cursor
                            .isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfDescription)
                            && _cursor.isNull(_cursorIndexOfMediaId) && _cursor
                            .isNull(_cursorIndexOfMediaMimeType) && _cursor
                            .isNull(_cursorIndexOfMediaFilename)
                            && _cursor.isNull(_cursorIndexOfMediaSize) && _cursor
                            .isNull(_cursorIndexOfLinkUrl) && _cursor
                            .isNull(_cursorIndexOfLinkReport) && _cursor
                            .isNull(_cursorIndexOfLocationLat) && _cursor
                            .isNull(_cursorIndexOfLocationLng) && _cursor
                            .isNull(_cursorIndexOfFilesFiles)))) {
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
                        // The constructor takes the id, dialog id, user id, date and idx. Every
                        // other message field is set after construction.
                        _item_1 = new MessageEntity(_tmpId, _tmpDialogId, _tmpUserId, _tmpDate,
                                _tmpIdx);
                        final String _tmpText;
                        _tmpText = _cursor.getString(_cursorIndexOfText);
                        // Text is stored through setTextAndDetectLink. The link field is still
                        // overwritten below with the value built from the link columns.
                        _item_1.setTextAndDetectLink(_tmpText);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item_1.title = _tmpTitle;
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                        _item_1.description = _tmpDescription;
                        final Media _tmpMedia;
                        // Any single non-null media column is enough to build a Media. Only four
                        // null columns give a null media.
                        if (!(_cursor.isNull(_cursorIndexOfMediaId) && _cursor
                                .isNull(_cursorIndexOfMediaMimeType) && _cursor
                                .isNull(_cursorIndexOfMediaFilename) && _cursor
                                .isNull(_cursorIndexOfMediaSize))) {
                            final String _tmpId_1;
                            _tmpId_1 = _cursor.getString(_cursorIndexOfMediaId);
                            final String _tmpMimeType;
                            _tmpMimeType = _cursor.getString(_cursorIndexOfMediaMimeType);
                            final String _tmpFilename;
                            _tmpFilename = _cursor.getString(_cursorIndexOfMediaFilename);
                            final long _tmpSize;
                            _tmpSize = _cursor.getLong(_cursorIndexOfMediaSize);
                            _tmpMedia = new Media(_tmpId_1, _tmpMimeType, _tmpFilename, _tmpSize);
                        } else {
                            _tmpMedia = null;
                        }
                        _item_1.media = _tmpMedia;
                        final LinkAttachment _tmpLink;
                        // A non-null url or report flag builds the link. The flag counts as true
                        // when its integer value is non-zero.
                        if (!(_cursor.isNull(_cursorIndexOfLinkUrl) && _cursor
                                .isNull(_cursorIndexOfLinkReport))) {
                            final String _tmpUrl;
                            _tmpUrl = _cursor.getString(_cursorIndexOfLinkUrl);
                            _tmpLink = new LinkAttachment(_tmpUrl);
                            _tmpLink.report = _cursor.getInt(_cursorIndexOfLinkReport) != 0;
                        } else {
                            _tmpLink = null;
                        }
                        _item_1.link = _tmpLink;
                        final LocationAttachment _tmpLocation;
                        // One non-null coordinate is enough to build the location from both
                        // columns.
                        if (!(_cursor.isNull(_cursorIndexOfLocationLat) && _cursor
                                .isNull(_cursorIndexOfLocationLng))) {
                            final double _tmpLatitude;
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLocationLat);
                            final double _tmpLongitude;
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLocationLng);
                            _tmpLocation = new LocationAttachment(_tmpLatitude, _tmpLongitude);
                        } else {
                            _tmpLocation = null;
                        }
                        _item_1.location = _tmpLocation;
                        final FilesAttachment _tmpFiles;
                        // The raw files_files string is copied into filesJson as it is.
                        if (!_cursor.isNull(_cursorIndexOfFilesFiles)) {
                            _tmpFiles = new FilesAttachment();
                            _tmpFiles.filesJson = _cursor.getString(_cursorIndexOfFilesFiles);
                        } else {
                            _tmpFiles = null;
                        }
                        _item_1.files = _tmpFiles;
                    } else {
                        _item_1 = null;
                    }
                    final ArrayList<UserEntity> _tmpUsersCollection;
                    // A non-null user_id finds the list that was filled earlier, and the result
                    // holds that same instance rather than a copy.
                    if (!_cursor.isNull(_cursorIndexOfUserId)) {
                        final String _tmpKey_1;
                        _tmpKey_1 = _cursor.getString(_cursorIndexOfUserId);
                        _tmpUsersCollection = _collectionUsers.get(_tmpKey_1);
                    } else {
                        _tmpUsersCollection = null;
                    }
                    final ArrayList<UserEntity> _tmpUsers;
                    // A null user_id gives a new empty list, so users on the result is never null.
                    if (_tmpUsersCollection == null) {
                        _tmpUsers = new ArrayList<UserEntity>();
                    } else {
                        _tmpUsers = _tmpUsersCollection;
                    }
                    _result = new MessageItem();
                    _result.message = _item_1;
                    _result.users = _tmpUsers;
                } else {
                    _result = null;
                }
                // Reached only when the item was built without an exception. The endTransaction() call in the
                // outer finally runs on every path, after the cursor is closed.
                userDao.database.setTransactionSuccessful();
                return _result;

            } finally {
                _cursor.close();
            }
        } finally {
            userDao.database.endTransaction();
        }
    }
}
