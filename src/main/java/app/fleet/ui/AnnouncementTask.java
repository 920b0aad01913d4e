/*
 * Builds the back stack that the launch screen hands off to when announcements are opened, then
 * closes the launch screen. run asks the session manager whether announcements can be shown and
 * picks one of two stacks. In the first, the conversations list and its declared parents sit under
 * a tab-less announcements list. In the second, a tabbed announcements list sits on its own parent
 * stack. After starting the stack it finishes the LauncherActivity it was given and asks the
 * application to refresh monitoring.
 */
package app.fleet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.service.ServiceFactory;
import app.service.SessionManager;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;

public final class AnnouncementTask implements Runnable
{
    public final LauncherActivity activity;

    public AnnouncementTask(LauncherActivity activity)
    {
        this.activity = activity;
    }


    @Override
    public final void run() {

        Activity activity = this.activity;

        Context ctx = activity.getApplicationContext();

        // The service stored under id 23 in the shared service factory; the cast assumes that id
        // holds a SessionManager.
        SessionManager session = (SessionManager) ServiceFactory.getInstance(ctx).
                getService(23);

        boolean orgUser = session.canShowAnnouncements(activity.getApplicationContext());

        androidx.core.app.TaskStackBuilder stack = androidx.core.app.TaskStackBuilder.create(ctx);

        if(orgUser) {
            // list of announcements on top of the list of conversations
            Intent announceIntent = new Intent(ctx, AnnouncementsListActivity.class);
            announceIntent.putExtra("SHOW_TABS", false);

            Intent listIntent = new Intent(ctx, ConversationsListActivity.class);
            stack.addNextIntent(listIntent);
            // Adds any parent activities declared for ConversationsListActivity to the stack
            // before the announcements intent goes on, so Back from announcements leads into the
            // conversation screens.
            stack.addParentStack(ConversationsListActivity.class);

            stack.addNextIntent(announceIntent);

        }
        else {
            // list of announcements with tabs
            Intent announceIntent = new Intent(ctx, AnnouncementsListActivity.class);
            announceIntent.putExtra("SHOW_TABS", true);
            stack.addNextIntent(announceIntent);
            stack.addParentStack(AnnouncementsListActivity.class);
        }
        // All collected intents start together, and the last one added is the screen the user
        // sees.
        stack.startActivities();

        // done with launch screen
        activity.finish();

        BWApplication app = (BWApplication) activity.getApplication();
        app.refreshMonitoring();

    }

}
