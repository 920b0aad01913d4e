package app.service;

import app.cache.CacheItemState;
import com.twilio.chat.ProgressListener;

public class UploadProgressListener2 extends ProgressListener {

    public final CacheItemState transfer;
    /**
     * The same transfer object is emitted for every update, so each emit carries its latest
     * counters and state.
     */
    public final b.p.r emitter;
    public final long size;
    public final String key;
    public final ChatService service;

    public UploadProgressListener2(ChatService _service, CacheItemState transfer, long size, b.p.r emitter, String key)
    {
        service     = _service;
        this.transfer   = transfer;
        this.size       = size;
        this.emitter    = emitter;
        this.key        = key;
    }

    @Override
    public void onStarted() {
        // Progress restarts from zero of size before the first emit.
        this.transfer.updateProgress( 0L, this.size);
        this.emitter.i(this.transfer);
    }

    @Override
    public void onProgress ( long bytes) {
        this.transfer.bytesTransferred = bytes;
        // The total is taken from the constructor's size on every update, not from the library.
        this.transfer.bytesTotal = this.size;
        this.transfer.state = CacheItemState.State.PROGRESS;
        this.emitter.i(this.transfer);
    }

    @Override
    public void onCompleted( String path ) {
        // The transferred count is set to the total, so the final emit reads as fully done even if
        // the last progress call fell short.
        this.transfer.bytesTransferred = this.transfer.bytesTotal;
        this.transfer.state = CacheItemState.State.COMPLETE;
        this.emitter.i(this.transfer);

        // Within this class, the key's channel state is removed only on completion.
        this.service.channelStates.remove(this.key);
    }
}
