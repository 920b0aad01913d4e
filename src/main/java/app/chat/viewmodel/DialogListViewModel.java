package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.DialogListCallable;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.i.b.f_2;

import java.util.List;

public class DialogListViewModel extends b.p.a_2 {

    public LiveData<List<DialogEntity>> dialogs;
    public LiveData<Boolean> hasDialogs;
    public ChatService service;

    public DialogListViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(this.a);
        service = (ChatService) sf.getService(26);
        LiveData<List<UserEntity>> dialogList = service.observeUsers();

        DialogDaoImpl dialogDao = (DialogDaoImpl) service.database.dialogDao();
        // Announcement dialogs are left out and the newest last message comes first. The query has
        // no placeholders, hence the count 0.
        b.v.j query = b.v.j.z("SELECT * FROM DialogEntity WHERE announcement=0 ORDER BY last_message_date DESC", 0);
        dialogs = dialogDao.db.e.b(new String[]{"DialogEntity"}, false, new DialogListCallable(dialogDao, query));

        // hasDialogs follows the user list, not the dialogs query above. A null list counts as
        // empty.
        hasDialogs = f_2.J(dialogList, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> users = (List<UserEntity>) input;
                return users != null ? !users.isEmpty() : false;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
