/*
 * Reports an upload's progress by mutating one shared CacheItemState and posting that same object
 * through LiveData after each event. When the upload completes, it removes the key's entry from
 * the chat service's channelStates.
 */
package app.service;

import androidx.lifecycle.MutableLiveData;
import app.cache.CacheItemState;
import com.twilio.chat.ProgressListener;

public class ImageUploadProgressListener extends ProgressListener {

    public final CacheItemState transfer;
    public final MutableLiveData emitter;
    public final long size;
    public final String key;
    public final ChatService service;

    public ImageUploadProgressListener(ChatService _service, CacheItemState transfer, long size, MutableLiveData emitter, String key)
    {
        service     = _service;
        this.transfer   = transfer;
        this.size       = size;
        this.emitter    = emitter;
        this.key        = key;
    }

    @Override
    public void onStarted() {
        this.transfer.updateProgress( 0L, this.size);
        this.emitter.postValue(this.transfer);
    }

    @Override
    public void onProgress ( long bytes) {
        // postValue hands the value to the main thread and keeps only the latest if several posts
        // arrive before it runs, so observers may skip intermediate byte counts.
        this.transfer.bytesDone = bytes;
        this.transfer.bytesTotal = this.size;
        this.transfer.state = CacheItemState.State._progress_;
        this.emitter.postValue(this.transfer);
    }

    @Override
    public void onCompleted( String path ) {
        // Copies bytesTotal into bytesDone, so the final post shows a full transfer even if the
        // last reported count fell short.
        this.transfer.bytesDone = this.transfer.bytesTotal;
        this.transfer.state = CacheItemState.State._complete_;
        this.emitter.postValue(this.transfer);

        this.service.channelStates.remove(this.key);
    }
}
