/*
 * Tracks the transfer progress of one keyed item: a new state starts ready with zero bytes,
 * updateProgress moves it to progress with both counts, and CacheStoreTask later sets it complete.
 */
package app.cache;

public class CacheItemState {
    public String key;
    public long bytesDone;
    public long bytesTotal;
    public enum State { _ready_, _progress_, _complete_, _error_ }
    public State state;

    public CacheItemState(String key) {
        this.key = key;
        bytesDone = 0;
        bytesTotal = 0;
        state = State._ready_;
    }

    public void updateProgress(long bytesRead, long contentLength) {
        bytesDone = bytesRead;
        bytesTotal = contentLength;
        state = State._progress_;
    }
}
