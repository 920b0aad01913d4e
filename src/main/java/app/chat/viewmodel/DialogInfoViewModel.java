/*
 * Derives a dialog row's display data from a dialog id pushed into dialogIdInput. Three switchMaps
 * feed off that id: the dialog's users, its latest message, and the DialogEntity row through a
 * hand-built Room query. title joins the users' names. subtitleMediator combines the dialog title
 * and the joined names as "title: names", recomputing from the other source's current value
 * whenever either one changes. Both mediator sources are removed in onCleared.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogByKeyCallable;
import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.MessageItem;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import org.aaafoundation.fleet.R;

public class DialogInfoViewModel extends androidx.lifecycle.AndroidViewModel {

    public MediatorLiveData<String> subtitleMediator;
    public LiveData<String> title;
    public LiveData<List<UserEntity>> dialogs;
    public LiveData<MessageItem> otherUserInfo;
    public LiveData<DialogEntity> dialogEntity;
    public MutableLiveData<String> dialogIdInput;
    public ChatService service;

    public DialogInfoViewModel(Application application) {
        super(application);
        service = (ChatService) ServiceFactory.getInstance(application).getService(26);
        dialogIdInput = new MutableLiveData<>();

        // Each new id drops the previous dialog's user stream, so a reused DialogViewHolder does
        // not keep showing the old dialog's members.
        dialogs = Transformations.switchMap(dialogIdInput, new Function() {
            @Override
            public Object apply(Object input) {
                String dialogId = (String) input;
                return service.observeDialogUsers(dialogId);
            }
        });
        title = Transformations.map(dialogs, new Function() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> entities = (List<UserEntity>) input;
                String joinedNames = DialogEntity.joinNames(entities);
                // When joinNames returns an empty string, the localized no-people string is shown
                // instead.
                return joinedNames.isEmpty() ?
                        application.getString(R.string.no_people_in_conv) :
                        joinedNames;
            }
        });
        otherUserInfo = Transformations.switchMap(dialogIdInput, new Function() {
            @Override
            public Object apply(Object message) {
                String dialogId = (String) message;
                return service.observeLatestMessage(dialogId);
            }
        });
        dialogEntity = Transformations.switchMap(dialogIdInput, new Function() {
            @Override
            public Object apply(Object dialogId) {
                String id = (String) dialogId;
                DialogDaoImpl dialogDao = (DialogDaoImpl) service.database.getDialogDao();
                // A null id is bound as SQL NULL, which id=? never matches, so the live query
                // returns no row and the subtitle falls back to names only.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE id=?", 1);
                if (id == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, id);
                }
                // Invalidation tracking re-runs the query on every change to the DialogEntity
                // table, so a changed dialog title reaches the subtitle without a new id.
                return dialogDao.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new DialogByKeyCallable(dialogDao, query));
            }
        });

        subtitleMediator = new MediatorLiveData<>();
        subtitleMediator.addSource(title, new Observer<String>() {
            @Override
            public void onChanged(String titleNames) {
                // For example, dialog title "Crew" and names "Ann" give "Crew: Ann"; while the
                // dialog row is still null the subtitle is just "Ann".
                String newValue = (dialogEntity.getValue() == null ? "" :
                        dialogEntity.getValue().title + ": ") + titleNames;
                subtitleMediator.setValue(newValue);
            }
        });
        subtitleMediator.addSource(dialogEntity, new Observer<DialogEntity>() {
            @Override
            public void onChanged(DialogEntity dialogEntity) {
                // This observer mirrors the title observer but treats a title that is still null
                // as empty, so a loaded dialog alone yields "Crew: ".
                String newValue = new StringBuilder(dialogEntity == null ? "" : dialogEntity.title + ": ")
                        .append(title.getValue() != null ? title.getValue() : "")
                        .toString();
                subtitleMediator.setValue(newValue);
            }
        });
    }

    @Override
    public void onCleared() {
        // Detaches both sources so the mediator stops holding observers on the service-backed
        // streams.
        subtitleMediator.removeSource(title);
        subtitleMediator.removeSource(dialogEntity);
        super.onCleared();
    }
}
