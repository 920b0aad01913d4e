/*
 * Calls refresh on the owner reached through a LomaActivity.RefreshListener, so the refresh can be
 * posted to run later.
 */
package app.loma;

import com.talvolia.debug.loma.LomaActivity;

    public class RefreshRunnable implements Runnable {
        public final LomaActivity.RefreshListener activity;

        public RefreshRunnable(LomaActivity.RefreshListener activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.owner.refresh();
        }
    }
