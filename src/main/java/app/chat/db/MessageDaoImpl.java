/*
 * Holds the Room statements for MessageEntity. One insert-or-replace adapter flattens a message
 * and its attachments into 17 columns, and one shared statement deletes all messages of a dialog.
 * Tasks run these through the public database field inside their own transactions.
 */
package app.chat.db;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  public final androidx.room.RoomDatabase database;

  // Binds the 17 placeholders in column order. Each attachment object is spread over its own
  // column group.
  public final androidx.room.EntityInsertionAdapter<MessageEntity> insertionAdapter;

  public final androidx.room.SharedSQLiteStatement deleteByDialogStatement;

  public MessageDaoImpl(androidx.room.RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row with a conflicting key is overwritten rather than causing
        // a failure.
        return "INSERT OR REPLACE INTO `MessageEntity` (`id`,`dialog_id`,`user_id`,`text`,`date`,`idx`,`title`,`description`,`media_id`,`media_mime_type`,`media_filename`,`media_size`,`link_url`,`link_report`,`location_lat`,`location_lng`,`files_files`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object entity) {
        MessageEntity value = (MessageEntity) entity;
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.dialogId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.dialogId);
        }
        if (value.userId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userId);
        }
        if (value.text == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.text);
        }
        stmt.bindLong(5, value.date);
        // The entity field index is stored in the idx column.
        stmt.bindLong(6, value.index);
        if (value.title == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.description);
        }
        final Media _tmpMedia;
        _tmpMedia = value.media;
        // A null media binds NULL to all four media columns, size included. A present media always
        // binds its size, so a zero size stays 0.
        if (_tmpMedia != null) {
          if (_tmpMedia.id == null) {
            stmt.bindNull(9);
          } else {
            stmt.bindString(9, _tmpMedia.id);
          }
          if (_tmpMedia.mimeType == null) {
            stmt.bindNull(10);
          } else {
            stmt.bindString(10, _tmpMedia.mimeType);
          }
          if (_tmpMedia.fileName == null) {
            stmt.bindNull(11);
          } else {
            stmt.bindString(11, _tmpMedia.fileName);
          }
          stmt.bindLong(12, _tmpMedia.size);
        } else {
          stmt.bindNull(9);
          stmt.bindNull(10);
          stmt.bindNull(11);
          stmt.bindNull(12);
        }
        final LinkAttachment _tmpLink;
        _tmpLink = value.link;
        if (_tmpLink != null) {
          if (_tmpLink.url == null) {
            stmt.bindNull(13);
          } else {
            stmt.bindString(13, _tmpLink.url);
          }
          final int _tmp;
          // The report flag is stored as 1 or 0.
          _tmp = _tmpLink.report ? 1 : 0;
          stmt.bindLong(14, _tmp);
        } else {
          stmt.bindNull(13);
          stmt.bindNull(14);
        }
        final LocationAttachment _tmpLocation;
        _tmpLocation = value.location;
        // A null location binds NULL to both columns, which keeps it distinct from coordinates at
        // 0.0, 0.0.
        if (_tmpLocation != null) {
          stmt.bindDouble(15, _tmpLocation.latitude);
          stmt.bindDouble(16, _tmpLocation.longitude);
        } else {
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        final FilesAttachment _tmpFiles;
        _tmpFiles = value.files;
        // A null FilesAttachment and a null filesJson both store NULL.
        if (_tmpFiles != null) {
          if (_tmpFiles.filesJson == null) {
            stmt.bindNull(17);
          } else {
            stmt.bindString(17, _tmpFiles.filesJson);
          }
        } else {
          stmt.bindNull(17);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    // A reusable DELETE with one placeholder for the dialog id. It removes every message in that
    // dialog.
    this.deleteByDialogStatement = new androidx.room.SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MessageEntity WHERE dialog_id=?";
        return _query;
      }
    };
  }
}
