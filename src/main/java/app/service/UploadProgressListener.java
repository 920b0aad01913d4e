/*
 * Mirrors a chat media transfer's progress into the owner's CacheItemState. After each event
 * (start, every progress tick and completion) it posts that same state object to the owner's
 * callbackHolder.
 */
package app.service;

import app.cache.CacheItemState;
import com.twilio.chat.ProgressListener;

public class UploadProgressListener extends ProgressListener {
    public final MediaDownloadListener owner;
    public final long totalSize;

    public UploadProgressListener(MediaDownloadListener listener, long totalSize) {
        this.owner = listener;
        this.totalSize = totalSize;
    }

    @Override
    public void onStarted() {
        // On start, the state reports zero of the size given to the constructor.
        this.owner.config.updateProgress(0, this.totalSize);
        MediaDownloadListener mediaDownloadListener = this.owner;
        mediaDownloadListener.callbackHolder.postValue(mediaDownloadListener.config);
    }

    @Override
    public void onProgress(long progress) {
        CacheItemState cacheItemState = this.owner.config;
        long total = this.totalSize;
        // totalSize comes from the constructor, not from the library, so with totalSize 1000 and
        // progress 250 the state reads 250 of 1000.
        cacheItemState.bytesDone = progress;
        cacheItemState.bytesTotal = total;
        cacheItemState.state = CacheItemState.State._progress_;
        MediaDownloadListener mediaDownloadListener = this.owner;
        mediaDownloadListener.callbackHolder.postValue(mediaDownloadListener.config);
    }

    @Override
    public void onCompleted(String mediaUrl) {
        CacheItemState cacheItemState = this.owner.config;
        long total = this.totalSize;
        // Completion sets done equal to total, for example 1000 of 1000, whatever the last
        // progress tick reported; mediaUrl is not used.
        cacheItemState.updateProgress(total, total);
        MediaDownloadListener mediaDownloadListener = this.owner;
        mediaDownloadListener.callbackHolder.postValue(mediaDownloadListener.config);
    }
}
