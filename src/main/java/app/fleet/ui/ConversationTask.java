package app.fleet.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;

/**
 * Opens the chat of a conversation with the list of conversations below it on the stack
 */
public final class ConversationTask implements Runnable
{
    public final LauncherActivity activity;
    public final String dialogId;

    public ConversationTask(LauncherActivity activity, String dialogId)
    {
        this.activity = activity;
        this.dialogId = dialogId;
    }


    @Override
    public final void run() {

        // Opens the chat of one conversation with the conversation list beneath it, then closes
        // the launch screen.
        Activity activity = this.activity;
        String dialogId = this.dialogId;

        Context ctx = activity.getApplicationContext();

        // ensure both activities from the messaging SDK are on the stack
        // so that the chat can go back to the conversation list
        androidx.core.app.TaskStackBuilder stack = androidx.core.app.TaskStackBuilder.create(ctx);

        Intent chatIntent = new Intent(ctx, MessagesListActivity.class);
        chatIntent.putExtra("DIALOG_ID", dialogId);

        Intent listIntent = new Intent(ctx, ConversationsListActivity.class);
        // The list intent is added before the chat intent, so the chat sits above the list and
        // back returns to it.
        stack.addNextIntent(listIntent);

        stack.addParentStack(ConversationsListActivity.class);

        stack.addNextIntent(chatIntent);
        stack.startActivities();

        // done with launch screen
        activity.finish();

        BWApplication app = (BWApplication) activity.getApplication();
        app.refreshMonitoring();
    }

}
