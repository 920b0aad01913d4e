/*
 * Carries a startup listener so it can be passed where a SyncDownCallback is expected.
 */
package app.service;

public class ListenerHolder implements SyncDownManager.SyncDownCallback {

    public final StartupSequence.StartupListener listener;
    public ListenerHolder(StartupSequence sequence, StartupSequence.StartupListener l) {
        listener = l;
    }
}
