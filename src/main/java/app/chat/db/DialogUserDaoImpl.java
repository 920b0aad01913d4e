package app.chat.db;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Binds DialogUserEntity fields to SQL statements that insert or delete one dialog-user link.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DialogUserDaoImpl extends DialogUserDao {
  public final b.v.h_2 __db;

  public final b.v.c_2<DialogUserEntity> __insertionAdapterOfDialogUserEntity;

  public final b.v.b_2<DialogUserEntity> __deletionAdapterOfDialogUserEntity;

  public DialogUserDaoImpl(b.v.h_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfDialogUserEntity = new b.v.c_2(__db) {
      @Override
      public String b() {
        // INSERT OR REPLACE means a link that clashes with a stored row's key overwrites that row
        // and does not fail.
        return "INSERT OR REPLACE INTO `DialogUserEntity` (`dialog_id`,`user_id`) VALUES (?,?)";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, Object entity) {
        DialogUserEntity value = (DialogUserEntity) entity;
        // A null dialogId or userId binds as SQL NULL and is not rejected here.
        if (value.dialogId == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.dialogId);
        }
        if (value.userId == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.userId);
        }
      }
    };
    this.__deletionAdapterOfDialogUserEntity = new b.v.b_2(__db) {
      @Override
      public String b() {
        // Both columns must match for a row to be deleted, and a null field can never match, since
        // `= NULL` is never true in SQL.
        return "DELETE FROM `DialogUserEntity` WHERE `dialog_id` = ? AND `user_id` = ?";
      }

      @Override
      public void d(b.x.a.f.f_2 stmt, Object entity) {
        DialogUserEntity value = (DialogUserEntity) entity;
        if (value.dialogId == null) {
          stmt.b.bindNull(1);
        } else {
          stmt.b.bindString(1, value.dialogId);
        }
        if (value.userId == null) {
          stmt.b.bindNull(2);
        } else {
          stmt.b.bindString(2, value.userId);
        }
      }
    };
    new AtomicBoolean(false);
  }
}
