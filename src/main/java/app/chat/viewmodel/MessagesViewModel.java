/*
 * Exposes the user list from observeUsers and declares Callback. Callback is the result hook,
 * called with a channel id on success, that NewDialogCallback forwards to.
 */
package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import java.util.List;

public class MessagesViewModel extends androidx.lifecycle.AndroidViewModel {

    public interface Callback {
        void onFailure();

        void onSuccess(String channelId);
    }


    public LiveData<List<UserEntity>> dialogs;
    public ChatService service;

    public MessagesViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(getApplication());
        service = (ChatService) sf.getService(26);

        dialogs = service.observeUsers();
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
