package app.messaging.ui.callbacks;

import android.widget.Toast;

import app.chat.viewmodel.DialogNameViewModel;

import com.talvolia.messaging.ui.activity.MessagesListActivity;

import org.aaafoundation.fleet.R;

public class MessagesListCallback implements DialogNameViewModel.Callback {

    /**
     * Set once in the constructor; this callback never replaces the activity it reports to.
     */
    public final MessagesListActivity activity;

    public MessagesListCallback(MessagesListActivity activity) {
        this.activity = activity;
    }

    /**
     * The conversation could not be deleted: the progress goes away and the screen stays.
     */
    @Override
    public void onError() {
        activity.dismissProgress();
        Toast.makeText(activity, activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
    }
}
