package app.chat.db;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds MessageEntity fields to a 17-column INSERT OR REPLACE and holds a statement that deletes
 * all messages of one dialog.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MessageDaoImpl implements MessageDao {
  public final b.v.h_2 __db;

  public final b.v.c_2<MessageEntity> __insertionAdapterOfMessageEntity;

  public final b.v.m __preparedStmtOfDeleteAllByDialogId;

  public MessageDaoImpl(b.v.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfMessageEntity = new b.v.c_2(__db) {
      @Override
      public String b() {
        // The column list order fixes the bind indexes below, so columns and indexes must change
        // together.
        return "INSERT OR REPLACE INTO `MessageEntity` (`id`,`dialog_id`,`user_id`,`text`,`date`,`idx`,`title`,`description`,`media_id`,`media_mime_type`,`media_filename`,`media_size`,`link_url`,`link_report`,`location_lat`,`location_lng`,`files_files`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, Object entity) {
        MessageEntity value = (MessageEntity) entity;
        if (value.id == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.id);
        }
        if (value.dialogId == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.dialogId);
        }
        if (value.userId == null) {
          stmt.b.bindNull(3);
        } else {
          stmt.b.bindString(3, value.userId);
        }
        if (value.text == null) {
          stmt.b.bindNull(4);
        } else {
          stmt.b.bindString(4, value.text);
        }
        // date and index are primitive longs, so they are always bound and never NULL.
        stmt.b.bindLong(5, value.date);
        stmt.b.bindLong(6, value.index);
        if (value.title == null) {
          stmt.b.bindNull(7);
        } else {
          stmt.b.bindString(7, value.title);
        }
        if (value.description == null) {
          stmt.b.bindNull(8);
        } else {
          stmt.b.bindString(8, value.description);
        }
        final Media _tmpMedia;
        _tmpMedia = value.media;
        // A null media binds NULL into all four media columns 9 to 12. A non-null media always
        // binds size as a number.
        if (_tmpMedia != null) {
          if (_tmpMedia.id == null) {
            stmt.b.bindNull(9);
          } else {
            stmt.b.bindString(9, _tmpMedia.id);
          }
          if (_tmpMedia.mimeType == null) {
            stmt.b.bindNull(10);
          } else {
            stmt.b.bindString(10, _tmpMedia.mimeType);
          }
          if (_tmpMedia.fileName == null) {
            stmt.b.bindNull(11);
          } else {
            stmt.b.bindString(11, _tmpMedia.fileName);
          }
          stmt.b.bindLong(12, _tmpMedia.size);
        } else {
          stmt.b.bindNull(9);
          stmt.b.bindNull(10);
          stmt.b.bindNull(11);
          stmt.b.bindNull(12);
        }
        final LinkAttachment _tmpLink;
        _tmpLink = value.link;
        if (_tmpLink != null) {
          if (_tmpLink.url == null) {
            stmt.b.bindNull(13);
          } else {
            stmt.b.bindString(13, _tmpLink.url);
          }
          final int _tmp;
          // The report flag is stored as 1 or 0.
          _tmp = _tmpLink.report ? 1 : 0;
          stmt.b.bindLong(14, _tmp);
        } else {
          stmt.b.bindNull(13);
          stmt.b.bindNull(14);
        }
        final LocationAttachment _tmpLocation;
        _tmpLocation = value.location;
        // Latitude and longitude are bound or nulled together, so a stored row has both or
        // neither.
        if (_tmpLocation != null) {
          stmt.b.bindDouble(15, _tmpLocation.latitude);
          stmt.b.bindDouble(16, _tmpLocation.longitude);
        } else {
          stmt.b.bindNull(15);
          stmt.b.bindNull(16);
        }
        final FilesAttachment _tmpFiles;
        _tmpFiles = value.files;
        if (_tmpFiles != null) {
          // A FilesAttachment with null filesJson stores the same as having no files attachment.
          if (_tmpFiles.filesJson == null) {
            stmt.b.bindNull(17);
          } else {
            stmt.b.bindString(17, _tmpFiles.filesJson);
          }
        } else {
          stmt.b.bindNull(17);
        }
      }
    };
    new AtomicBoolean(false);
    new AtomicBoolean(false);
    // The single placeholder takes the dialog_id whose messages are all removed.
    this.__preparedStmtOfDeleteAllByDialogId = new b.v.m(__db) {
      @Override
      public String b() {
        final String _query = "DELETE FROM MessageEntity WHERE dialog_id=?";
        return _query;
      }
    };
  }
}
