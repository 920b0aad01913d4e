package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.i.b.f_2;

import java.util.List;

/**
 * Flags for the empty state: whether a current dialog exists and whether any users are known.
 */
public class EmptyStateViewModel extends b.p.a_2 {

    public LiveData<Boolean> hasCurrentDialog;
    public LiveData<Boolean> hasDialogs;
    public LiveData<DialogEntity> currentDialog;
    public LiveData<List<UserEntity>> dialogList;
    public ChatService service;

    public EmptyStateViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(this.a);
        service = (ChatService) sf.getService(26);

        currentDialog = service.observeAnnouncement();
        dialogList = service.observeUsers();

        hasCurrentDialog = f_2.J(currentDialog, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // True for any non-null dialog, whatever its contents.
                return dialog != null;
            }
        });
        hasDialogs = f_2.J(dialogList, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> users = (List<UserEntity>) input;
                // A null list counts as empty, so hasDialogs is false until a non-empty user list
                // arrives.
                return users != null ? !users.isEmpty() : false;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
