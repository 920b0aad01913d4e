/*
 * Supplies the dialog list and a flag for whether any users exist. dialogs is a Room live query
 * over DialogEntity rows whose announcement column is 0, newest last_message_date first. It is
 * re-run whenever that table changes. hasDialogs is derived from observeUsers, not from dialogs.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogEntity;
import app.chat.db.DialogListCallable;
import app.chat.db.UserEntity;
import app.service.ChatService;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;

import java.util.List;

public class DialogListViewModel extends androidx.lifecycle.AndroidViewModel {

    public LiveData<List<DialogEntity>> dialogs;
    public LiveData<Boolean> hasDialogs;
    public ChatService service;

    public DialogListViewModel(Application application) {
        super(application);

        ServiceFactory sf = ServiceFactory.getInstance(getApplication());
        service = (ChatService) sf.getService(26);
        LiveData<List<UserEntity>> dialogList = service.observeUsers();

        DialogDaoImpl dialogDao = (DialogDaoImpl) service.database.getDialogDao();
        // The query has zero bind arguments because its filter and ordering are fixed in the SQL
        // text; rows with a non-zero announcement value never appear in this list.
        androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM DialogEntity WHERE announcement=0 ORDER BY last_message_date DESC", 0);
        dialogs = dialogDao.database.getInvalidationTracker().createLiveData(new String[]{"DialogEntity"}, false, new DialogListCallable(dialogDao, query));

        hasDialogs = Transformations.map(dialogList, new Function() {
            @Override
            public Object apply(Object input) {
                List<UserEntity> users = (List<UserEntity>) input;
                // A null list maps to false, so observers never receive a null Boolean and a
                // missing list looks the same as an empty one.
                return users != null ? !users.isEmpty() : false;
            }
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
