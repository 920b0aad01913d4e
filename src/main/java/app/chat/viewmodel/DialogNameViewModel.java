/*
 * Turns a dialog id written to nameInput into a display name for that dialog. A switchMap follows
 * the dialog's users, and a map joins their names. When the join is empty, the localized no-people
 * string is used instead. Callback is the error hook that DeleteErrorListener forwards to.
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
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import org.aaafoundation.fleet.R;

public class DialogNameViewModel extends androidx.lifecycle.AndroidViewModel {

    /**
     * DeleteErrorListener calls onError on an implementation of this interface, and only when one
     * was given.
     */
    public interface Callback {
        void onError();
    }

    public LiveData<String> name;
    public MutableLiveData<String> nameInput;
    public ChatService service;

    public DialogNameViewModel(Application application) {
        super(application);
        service = (ChatService) ServiceFactory.getInstance(application).getService(26);

        nameInput = new MutableLiveData<>();
        // Each new id replaces the previous users stream, so only the latest dialog's membership
        // drives name.
        LiveData<List<UserEntity>> users = Transformations.switchMap(nameInput, new Function() {
            @Override
            public Object apply(Object input) {
                String dialogId = (String) input;
                return service.observeDialogUsers(dialogId);
            }
        });
        name = Transformations.map(users, new Function() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> entities = (List<UserEntity>) input;
                String joinedNames = DialogEntity.joinNames(entities);
                // An empty join, for example from an empty user list, shows the no-people string
                // rather than a blank name.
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
