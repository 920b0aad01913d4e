/*
 * Keeps an ordered queue of CompletionListener objects and reports either a success or a failure
 * to every one of them in the order they were added. Each method locks the deque itself, so
 * adding, clearing and notifying don't interleave across threads. Listeners stay registered after
 * a notification until Clear is called.
 */
package com.mivaren.context;

import java.util.ArrayDeque;

public class CompletionListeners {
    private static final String LOG_AREA = "EngineLifeCycleLsnrs";

    private final ArrayDeque<CompletionListener> lstnrs = new ArrayDeque<>();

    public void Add(CompletionListener lstnr)
    {
        synchronized (lstnrs) {
            Diag.d(LOG_AREA, "Adding listener " + lstnr);
            lstnrs.addLast(lstnr);
        }
    }

    public void Clear()
    {
        synchronized (lstnrs) {
            lstnrs.clear();
        }
    }

    public void OnFail(int code, String reason)
    {
        // The callbacks run on the calling thread while the lock is held, so an Add or Clear from
        // another thread waits until every listener has been notified.
        synchronized (lstnrs) {
            Diag.d(LOG_AREA, "Notifying "+lstnrs.size()+" of failure");
            for (CompletionListener l : lstnrs) {
                Diag.d(LOG_AREA, "Notifying "+l+" of failure");
                l.OnFail(code, reason);
            }
            Diag.d(LOG_AREA, "Notification complete");
        }
    }

    public void OnSuccess()
    {
        synchronized (lstnrs) {
            Diag.d(LOG_AREA, "Notifying "+lstnrs.size()+" of success");
            for (CompletionListener l : lstnrs) {
                Diag.d(LOG_AREA, "Notifying "+l+" of success");
                l.OnSuccess();
            }
            Diag.d(LOG_AREA, "Notification complete");
        }
    }
}
