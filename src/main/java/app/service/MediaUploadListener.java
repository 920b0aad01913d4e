/*
 * Reacts to the chat library's status for a media transfer owned by a MediaDownloadListener. On
 * success it resolves a cache identifier and queues a CacheStoreTask on the file cache's executor.
 * That task stores the file at the given path under the message id. On error it clears the owner's
 * state for that message.
 */
package app.service;

import app.cache.CacheStoreTask;
import app.cache.FileCache;
import app.util.AppUtils;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

import java.io.File;

public class MediaUploadListener extends StatusListener {
    public final MediaDownloadListener owner;
    public final String identifier;
    public final String filePath;

    public MediaUploadListener(MediaDownloadListener listener, String identifier2, String filePath2) {
        this.owner = listener;
        this.identifier = identifier2;
        this.filePath = filePath2;
    }

    @Override
    public void onSuccess() {
        // A null or empty identifier falls back to the owner's size hint as text, so a sizeHint of
        // 2048 gives the identifier "2048".
        String finalIdentifier = AppUtils.isNullOrEmpty(this.identifier) ? String.valueOf(this.owner.sizeHint) : this.identifier;
        File file = new File(this.filePath);
        MediaDownloadListener mediaDownloadListener = this.owner;
        FileCache fileCache = mediaDownloadListener.owner.fileCache;
        String messageId = mediaDownloadListener.messageId;
        // The store result is reported back to this download through the callback.
        FileCache.Callback callback = new CacheCallback(this);
        // The store runs on the cache's own executor, not on the thread that delivers this status.
        fileCache.executor.execute(new CacheStoreTask(fileCache, file, messageId, finalIdentifier, callback));
    }

    /**
     * Carries this download to CacheStoreTask, which completes or fails it once the file is
     * stored.
     */
    public static class CacheCallback implements FileCache.Callback {
        public final MediaUploadListener downloader;

        public CacheCallback(MediaUploadListener downloader) {
            this.downloader = downloader;
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        MediaDownloadListener mediaDownloadListener = this.owner;
        // Nothing is stored on error; only the per-message state is dropped.
        mediaDownloadListener.owner.clearUserState(mediaDownloadListener.messageId);
    }
}
