/*
 * Runnable that stops its ChatService with false, then clears that service's pending refresh.
 */
package app.service;

public class StateResetTask implements Runnable {
    public final ChatService owner;

    @Override
    public void run() {
        this.owner.stop(false);
        this.owner.pendingRefresh = null;
    }

    public StateResetTask(ChatService service) {
        this.owner = service;
    }
}
