package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

import java.util.List;

public class DialogSaveTask implements Runnable {

    public final MessagingDB db;
    public final DialogEntity dialog;
    public final List<DialogUserEntity> dialogUsers;

    public DialogSaveTask(MessagingDB db, DialogEntity dialog, List<DialogUserEntity> dialogUsers) {
        this.db = db;
        this.dialog = dialog;
        this.dialogUsers = dialogUsers;
    }

    @Override
    public void run() {
        db.m(new Runnable() {
            @Override
            public void run() {
                DialogEntity dialogInDB = db.getDialogDao().findById(dialog.id);
                if (dialogInDB != null) {
                    db.getDialogDao().update(dialog);
                } else {
                    DialogDaoImpl dialogDao = (DialogDaoImpl) db.getDialogDao();
                    // insert the new dialog within a transaction
                    dialogDao.__db.b();
                    dialogDao.__db.c();
                    try {
                        dialogDao.__insertionAdapterOfDialogEntity.f(dialog);
                        dialogDao.__db.n();
                    } finally {
                        dialogDao.__db.h();
                    }
                }

                DialogUserDaoImpl dialogUserDao = (DialogUserDaoImpl) db.getMessageDao();
                // insert or replace all dialog-user links within a transaction
                dialogUserDao.__db.b();
                dialogUserDao.__db.c();
                try {
                    dialogUserDao.__insertionAdapterOfDialogUserEntity.e(dialogUsers);
                    dialogUserDao.__db.n();
                } finally {
                    dialogUserDao.__db.h();
                }
            }
        });
    }
}
