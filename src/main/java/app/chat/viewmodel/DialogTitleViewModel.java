/*
 * Maps the dialog from observeAnnouncement to a title string, which is the dialog's id, or null
 * when no dialog is present.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;

public class DialogTitleViewModel extends androidx.lifecycle.AndroidViewModel {

    public LiveData<String> title;
    public LiveData<DialogEntity> currentDialog;
    public ChatService service;

    public DialogTitleViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(getApplication());
        service = (ChatService) sf.getService(26);

        currentDialog = service.observeAnnouncement();
        title = Transformations.map(currentDialog, new Function() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // A null dialog passes null through, so observers see no title rather than a
                // placeholder text.
                return dialog == null ? null : dialog.id;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
