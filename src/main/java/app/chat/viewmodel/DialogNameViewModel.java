package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.i.b.f_2;
import b.p.r;

import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Builds a display name from a dialog's users. Post a dialog id to nameInput to switch dialogs.
 */
public class DialogNameViewModel extends b.p.a_2 {

    public interface Callback {
        void onError();
    }

    public LiveData<String> name;
    public r<String> nameInput;
    public ChatService service;

    public DialogNameViewModel(Application application) {
        super(application);
        service = (ChatService) ServiceFactory.getInstance(application).getService(26);

        nameInput = new r<>();
        // The user list changes with each id posted to nameInput.
        LiveData<List<UserEntity>> users = f_2.f0(nameInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                String dialogId = (String) input;
                return service.observeDialogUsers(dialogId);
            }
        });
        name = f_2.J(users, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> entities = (List<UserEntity>) input;
                // Same rule as DialogInfoViewModel's title: an empty join falls back to the
                // no_people_in_conv string.
                String joinedNames = DialogEntity.joinNames(entities);
                return joinedNames.isEmpty() ?
                        application.getString(R.string.no_people_in_conv) :
                        joinedNames;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
