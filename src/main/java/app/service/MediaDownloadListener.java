/*
 * Handles the result of fetching a chat message so its media can be cached locally. If the message
 * has media, the media is downloaded into a file under the cache directory's messaging folder,
 * named by message id; completion goes to MediaUploadListener and progress to
 * UploadProgressListener, which reports against the media size. The fetch error, a message with no
 * media and a file that cannot be opened all end the same way: the owner's clearUserState is
 * called for the message id.
 */
package app.service;

import app.cache.CacheItemState;
import androidx.lifecycle.MutableLiveData;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MediaDownloadListener extends CallbackListener<Object> {
    public final ChatService owner;
    public final String messageId;
    public final long sizeHint;
    public final CacheItemState config;
    public final MutableLiveData<CacheItemState> callbackHolder;

    public MediaDownloadListener(ChatService owner, String messageId, long sizeHint, CacheItemState config, MutableLiveData<CacheItemState> callbackHolder) {
        this.owner = owner;
        this.messageId = messageId;
        this.sizeHint = sizeHint;
        this.config = config;
        this.callbackHolder = callbackHolder;
    }

    @Override // com.twilio.chat.CallbackListener
    public void onError(ErrorInfo errorInfo) {
        this.owner.clearUserState(this.messageId);
    }

    @Override // com.twilio.chat.CallbackListener
    public void onSuccess(Object data) {
        Message message = (Message) data;
        if (!message.hasMedia()) {
            this.owner.clearUserState(this.messageId);
            return;
        }
        long size = message.getMedia().getSize();
        String fileName = message.getMedia().getFileName();
        // The file name is the message id alone, so a repeated download of the same message reuses
        // the same path.
        String localPath = this.owner.context.getCacheDir().getPath() + "/messaging/" + this.messageId;
        File f = new File(localPath);
        // Any earlier file at this path is removed, so the download starts from an empty file.
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(localPath));
            message.getMedia().download(fos, new MediaUploadListener(this, fileName, localPath), new UploadProgressListener(this, size));
        } catch (FileNotFoundException e) {
            this.owner.clearUserState(this.messageId);
        }
    }
}
