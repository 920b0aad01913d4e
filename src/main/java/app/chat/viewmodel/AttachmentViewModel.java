package app.chat.viewmodel;

import android.app.Application;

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

import b.i.b.f_2;
import b.p.p;
import b.p.r;
import b.p.s;

import com.twilio.chat.Channel;

import java.io.File;

/**
 * Resolves the sender of a message and its attachment file, starting a cache download when the
 * file is missing.
 */
public class AttachmentViewModel extends b.p.a_2 {

    public ChatService service;
    public LiveData<UserEntity> userEntity;
    public p<File> fileResult;
    public LiveData<File> file;
    public r<MessageItem> userInput;
    public LiveData<CacheItemState> downloadState;

    public AttachmentViewModel(Application application) {
        super(application);
        service = (ChatService) ServiceFactory.getInstance(this.a).getService(26);
        userInput = new r<>();
        userEntity = f_2.f0(userInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                UserDaoImpl userDao = (UserDaoImpl) service.database.userDao();
                MessageItem messageItem = (MessageItem) input;
                String id = messageItem.getUser().id;
                b.v.j query = b.v.j.z("SELECT * FROM UserEntity WHERE id=?", 1);
                if (id == null) {
                    query.K(1);
                } else {
                    query.T(1, id);
                }
                return userDao.db.e.b(new String[]{"UserEntity"}, false, new UserQuery(userDao, query));
            }
        });
        fileResult = new p<>();
        file = f_2.J(userInput, new b.c.a.c.a_2() {
            @Override
            public Object apply(Object input) {
                MessageItem item = (MessageItem) input;
                if (item == null) {
                    return null;
                } else {
                    MessageEntity message = item.message;
                    String uniqueKey = message.uniqueKey();
                    // A cache hit is returned directly. Nothing is downloaded or observed for it.
                    File result = service.getCachedFile(uniqueKey);
                    // Check if file is not loaded to cache
                    if (result == null) {
                        // Start to download unless a download is already in progress
                        Channel channel = service.getChannel(message.dialogId);
                        r<CacheItemState> stateData = (r<CacheItemState>) service.observeChannel(uniqueKey);
                        CacheItemState state = stateData.d();
                        // A missing channel, a missing message list or a null state also skips the
                        // download request.
                        if (channel != null && channel.getMessages() != null && state != null
                                && state.state != CacheItemState.State._progress_) {
                            channel.getMessages().getMessageByIndex(message.index,
                                    new MediaDownloadListener(service, uniqueKey, message.index, state, stateData));
                        }
                        // Start to track status changes
                        downloadState = service.observeChannel(uniqueKey);
                        // Each cache miss adds a fresh state source to fileResult. setUser removes
                        // the previous one.
                        fileResult.l(downloadState, new AttachmentFileObserver(AttachmentViewModel.this));
                    }
                    // Null on a miss. fileResult gets the file later through
                    // AttachmentFileObserver.
                    return result;
                }
            }
        });
        // fileResult merges the immediate lookup result, which may be null, with later download
        // completions.
        fileResult.l(file, new s<File>() {
            @Override
            public void onChanged(File file) {
                fileResult.k(file);
            }
        });
    }

    public void setUser(MessageItem user) {
        // Detaching the old download source first keeps a late download for the previous message
        // from overwriting the new one's file.
        if (downloadState != null) {
            fileResult.m(downloadState);
            downloadState = null;
        }
        userInput.k(user);
    }

    @Override
    public void onCleared() {
        fileResult.m(file);
        // downloadState is null when the last item was null or a cache hit.
        if (downloadState != null) {
            fileResult.m(downloadState);
        }
        super.onCleared();
    }

}
