/*
 * Holds the Room statements for the DialogUserEntity table: an INSERT OR REPLACE adapter and a
 * delete keyed on both columns. The adapters are public so that tasks can run them directly inside
 * their own transactions.
 */
package app.chat.db;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogUserDaoImpl extends DialogUserDao {
  // Database handle that tasks use to begin and end transactions around these adapters.
  public final androidx.room.RoomDatabase __db;

  // Inserts, or replaces, a dialog_id/user_id row. Placeholder 1 is the dialog id and placeholder
  // 2 is the user id.
  public final androidx.room.EntityInsertionAdapter<DialogUserEntity> __insertionAdapterOfDialogUserEntity;

  public final androidx.room.EntityDeletionOrUpdateAdapter<DialogUserEntity> __deletionAdapterOfDialogUserEntity;

  public DialogUserDaoImpl(androidx.room.RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDialogUserEntity = new androidx.room.EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DialogUserEntity` (`dialog_id`,`user_id`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object entity) {
        DialogUserEntity value = (DialogUserEntity) entity;
        // Null ids are bound as SQL NULL instead of failing.
        if (value.dialogId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dialogId);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
      }
    };
    this.__deletionAdapterOfDialogUserEntity = new androidx.room.EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // The row must match both columns. A null id binds NULL, and "= NULL" never matches in
        // SQL, so such a delete removes nothing.
        return "DELETE FROM `DialogUserEntity` WHERE `dialog_id` = ? AND `user_id` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, Object entity) {
        DialogUserEntity value = (DialogUserEntity) entity;
        if (value.dialogId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dialogId);
        }
        if (value.userId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.userId);
        }
      }
    };
    new AtomicBoolean(false);
  }
}
