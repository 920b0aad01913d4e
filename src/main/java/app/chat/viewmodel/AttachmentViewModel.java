/*
 * Resolves the user and the local file for one message attachment. Callers push a MessageItem
 * through setUser. A switchMap turns that item into a Room live query for the matching UserEntity
 * row. A map looks up the cached file and starts a download when the file is missing. fileResult
 * merges two sources: the mapped file, and the download-state stream registered on a cache miss,
 * whose observer republishes the cached file when the state reaches ordinal 2. The field
 * downloadState holds the most recently registered state source; setUser removes it before pushing
 * a new item, and onCleared removes it at teardown.
 */
package app.chat.viewmodel;

import android.app.Application;
import androidx.arch.core.util.Function;

import androidx.lifecycle.LiveData;

import app.cache.CacheItemState;
import app.chat.db.MessageEntity;
import app.chat.db.MessageItem;
import app.chat.db.UserDaoImpl;
import app.chat.db.UserEntity;
import app.chat.db.UserQuery;
import app.service.ChatService;
import app.service.MediaDownloadListener;
import app.service.ServiceFactory;

import androidx.lifecycle.Transformations;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.twilio.chat.Channel;

import java.io.File;

public class AttachmentViewModel extends androidx.lifecycle.AndroidViewModel {

    public ChatService service;
    public LiveData<UserEntity> user;
    public MediatorLiveData<File> fileResult;
    public LiveData<File> file;
    public MutableLiveData<MessageItem> userInput;
    public LiveData<CacheItemState> downloadState;

    public AttachmentViewModel(Application application) {
        super(application);
        // The cast requires the factory to return a ChatService for this id; any other type throws
        // ClassCastException here.
        service = (ChatService) ServiceFactory.getInstance(getApplication()).getService(26);
        userInput = new MutableLiveData<>();
        // Each new userInput value replaces the previous user query, so updates for an earlier
        // message stop reaching user.
        user = Transformations.switchMap(userInput, new Function() {
            @Override
            public Object apply(Object input) {
                UserDaoImpl userDao = (UserDaoImpl) service.database.getAttachmentDao();
                MessageItem messageItem = (MessageItem) input;
                String id = messageItem.getUser().id;
                // Builds by hand the single-row lookup a Room DAO would generate; a null id is
                // bound as SQL NULL, which id=? never matches, so the query yields no row.
                androidx.room.RoomSQLiteQuery query = androidx.room.RoomSQLiteQuery.acquire("SELECT * FROM UserEntity WHERE id=?", 1);
                if (id == null) {
                    query.bindNull(1);
                } else {
                    query.bindString(1, id);
                }
                // The returned LiveData re-runs the query whenever the UserEntity table is
                // invalidated; false means the query is not run inside a transaction.
                return userDao.__db.getInvalidationTracker().createLiveData(new String[]{"UserEntity"}, false, new UserQuery(userDao, query));
            }
        });
        fileResult = new MediatorLiveData<>();
        // This is a map, not a switchMap: it emits the file found right now, and a later arrival
        // comes through downloadState instead. The function only runs while file has an active
        // observer, which fileResult provides.
        file = Transformations.map(userInput, new Function() {
            @Override
            public Object apply(Object input) {
                MessageItem item = (MessageItem) input;
                if (item == null) {
                    return null;
                } else {
                    MessageEntity message = item.message;
                    String uniqueKey = message.uniqueKey();
                    File result = service.getCachedFile(uniqueKey);
                    // Check if file is not loaded to cache
                    if (result == null) {
                        // Start to download unless a download is already in progress
                        Channel channel = service.findChannel(message.dialogId);
                        // The cast assumes observeChannel returns a mutable instance, which is
                        // handed to MediaDownloadListener together with its current value.
                        MutableLiveData<CacheItemState> stateData = (MutableLiveData<CacheItemState>) service.observeChannel(uniqueKey);
                        CacheItemState state = stateData.getValue();
                        // A null state or a _progress_ state skips starting a download, but
                        // tracking below is still set up, so an in-flight download still reaches
                        // fileResult.
                        if (channel != null && channel.getMessages() != null && state != null
                                && state.state != CacheItemState.State._progress_) {
                            channel.getMessages().getMessageByIndex(message.index,
                                    new MediaDownloadListener(service, uniqueKey, message.index, state, stateData));
                        }
                        // Start to track status changes
                        downloadState = service.observeChannel(uniqueKey);
                        // The source is attached on every cache miss the map sees;
                        // AttachmentFileObserver republishes the file once this state reaches
                        // ordinal 2.
                        fileResult.addSource(downloadState, new AttachmentFileObserver(AttachmentViewModel.this));
                    }
                    // On a miss this is null, so fileResult first emits null and only later the
                    // downloaded file.
                    return result;
                }
            }
        });
        // Forwards the immediate lookup result, including null on a miss, into fileResult.
        fileResult.addSource(file, new Observer<File>() {
            @Override
            public void onChanged(File file) {
                fileResult.setValue(file);
            }
        });
    }

    public void setUser(MessageItem user) {
        // Detaching the previous state source first stops an earlier message's download from
        // overwriting fileResult after the new item is set.
        if (downloadState != null) {
            fileResult.removeSource(downloadState);
            downloadState = null;
        }
        userInput.setValue(user);
    }

    @Override
    public void onCleared() {
        // Both sources are removed so fileResult no longer observes streams owned by the service
        // once the view model is gone.
        fileResult.removeSource(file);
        if (downloadState != null) {
            fileResult.removeSource(downloadState);
        }
        super.onCleared();
    }

}
