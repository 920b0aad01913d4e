package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.i.b.f_2;

public class DialogTitleViewModel extends b.p.a_2 {

    public LiveData<String> title;
    public LiveData<DialogEntity> currentDialog;
    public ChatService service;

    public DialogTitleViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(this.a);
        service = (ChatService) sf.getService(26);

        currentDialog = service.observeAnnouncement();
        title = f_2.J(currentDialog, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                DialogEntity dialog = (DialogEntity) input;
                // The title carries the dialog's id and is null while there is no current dialog.
                return dialog == null ? null : dialog.id;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
