/*
 * Provides two flags for deciding between content and an empty state. One tells whether
 * observeAnnouncement currently has a dialog. The other tells whether observeUsers has at least
 * one user. The source streams are exposed as well.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;

import java.util.List;

public class EmptyStateViewModel extends androidx.lifecycle.AndroidViewModel {

    public LiveData<Boolean> hasCurrentDialog;
    public LiveData<Boolean> hasDialogs;
    public LiveData<DialogEntity> currentDialog;
    public LiveData<List<UserEntity>> dialogList;
    public ChatService service;

    public EmptyStateViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(getApplication());
        service = (ChatService) sf.getService(26);

        currentDialog = service.observeAnnouncement();
        dialogList = service.observeUsers();

        hasCurrentDialog = Transformations.map(currentDialog, new Function() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // Any non-null dialog counts as present, whatever its contents or unread count.
                return dialog != null;
            }
        });
        hasDialogs = Transformations.map(dialogList, new Function() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> users = (List<UserEntity>) input;
                // A null list maps to false, so a list that is missing and a list that is empty
                // look the same to observers.
                return users != null ? !users.isEmpty() : false;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
