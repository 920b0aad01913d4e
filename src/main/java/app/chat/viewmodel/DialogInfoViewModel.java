package app.chat.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogByKeyCallable;
import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.MessageItem;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import b.i.b.f_2;
import b.p.p;
import b.p.r;
import b.p.s;

import java.util.List;

import org.aaafoundation.fleet.R;

/**
 * Every derived value here follows dialogIdInput, so a new id retargets titles, users, latest
 * message and entity together.
 */
public class DialogInfoViewModel extends b.p.a_2 {

    public p<String> subtitleMediator;
    public LiveData<String> title;
    public LiveData<List<UserEntity>> dialogs;
    public LiveData<MessageItem> otherUserInfo;
    public LiveData<DialogEntity> dialogEntity;
    public r<String> dialogIdInput;
    public ChatService service;

    public DialogInfoViewModel(Application application) {
        super(application);
        service = (ChatService) ServiceFactory.getInstance(application).getService(26);
        dialogIdInput = new r<>();

        dialogs = f_2.f0(dialogIdInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                String dialogId = (String) input;
                return service.observeDialogUsers(dialogId);
            }
        });
        title = f_2.J(dialogs, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> entities = (List<UserEntity>) input;
                // An empty joined result falls back to the no_people_in_conv string.
                String joinedNames = DialogEntity.joinNames(entities);
                return joinedNames.isEmpty() ?
                        application.getString(R.string.no_people_in_conv) :
                        joinedNames;
            }
        });
        otherUserInfo = f_2.f0(dialogIdInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object message) {
                String dialogId = (String) message;
                return service.observeLatestMessage(dialogId);
            }
        });
        dialogEntity = f_2.f0(dialogIdInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object dialogId) {
                String id = (String) dialogId;
                DialogDaoImpl dialogDao = (DialogDaoImpl) service.database.dialogDao();
                // One placeholder. Null and non-null ids are bound through separate calls.
                b.v.j query = b.v.j.z("SELECT * FROM DialogEntity WHERE id=?", 1);
                if (id == null) {
                    query.K(1);
                } else {
                    query.T(1, id);
                }
                return dialogDao.db.e.b(new String[]{"DialogEntity"}, false, new DialogByKeyCallable(dialogDao, query));
            }
        });

        // Subtitle is "<dialog title>: <names>". For example, title "Ops" and names "Ann" give
        // "Ops: Ann". Without a dialog entity it is just "Ann".
        subtitleMediator = new p<>();
        // Both sources feed the mediator, so the subtitle is rebuilt whichever changes. Each
        // source combines its new value with the other's.
        subtitleMediator.l(title, new s<String>() {
            @Override
            public void onChanged(String titleNames) {
                String newValue = (dialogEntity.d() == null ? "" :
                        dialogEntity.d().title + ": ") + titleNames;
                subtitleMediator.k(newValue);
            }
        });
        subtitleMediator.l(dialogEntity, new s<DialogEntity>() {
            @Override
            public void onChanged(DialogEntity dialogEntity) {
                // A missing title becomes an empty string here, so the subtitle can read "Ops: "
                // until names arrive.
                String newValue = new StringBuilder(dialogEntity == null ? "" : dialogEntity.title + ": ")
                        .append(title.d() != null ? title.d() : "")
                        .toString();
                subtitleMediator.k(newValue);
            }
        });
    }

    @Override
    public void onCleared() {
        // Both sources added in the constructor are removed before clearing.
        subtitleMediator.m(title);
        subtitleMediator.m(dialogEntity);
        super.onCleared();
    }
}
