package app.messaging.ui.callbacks;

import app.chat.viewmodel.DialogNameViewModel;

import com.talvolia.messaging.ui.activity.MessagesListActivity;

public class MessagesListCallback implements DialogNameViewModel.Callback {

    /**
     * Set once in the constructor; this callback never replaces the activity it reports to.
     */
    public final MessagesListActivity activity;

    public MessagesListCallback(MessagesListActivity activity) {
        this.activity = activity;
    }
}
