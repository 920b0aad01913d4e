/*
 * Exposes the dialog returned by observeAnnouncement together with two values derived from it: its
 * unread count and the latest message in that dialog. Both follow the dialog stream. A null dialog
 * yields zero unread and detaches the message stream.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.chat.db.MessageItem;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;

public class DialogDetailViewModel extends androidx.lifecycle.AndroidViewModel {

    public LiveData<Integer> unreadCount;
    public LiveData<DialogEntity> currentDialog;
    public LiveData<MessageItem> otherUser;
    public ChatService service;

    public DialogDetailViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(getApplication());
        service = (ChatService) sf.getService(26);

        currentDialog = service.observeAnnouncement();
        unreadCount = Transformations.map(currentDialog, new Function() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // A null dialog maps to 0, so unreadCount observers receive a number rather than
                // null.
                return dialog == null ? 0 : dialog.unreadCount;
            }
        });
        otherUser = Transformations.switchMap(currentDialog, new Function() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // switchMap drops the previous dialog's message stream whenever the dialog
                // changes. Returning null only detaches that stream, so otherUser stops updating
                // and keeps its last value.
                return dialog == null ? null : service.observeLatestMessage(dialog.id);
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
