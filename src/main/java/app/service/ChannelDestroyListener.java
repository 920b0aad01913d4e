/*
 * Finishes a channel removal started by ChannelCallback. An error goes to the DeleteErrorListener
 * held there. Success reaches through that listener's own callback to a MessagesListCallback and
 * closes the screen.
 */
package app.service;

import app.messaging.ui.callbacks.MessagesListCallback;
import app.chat.viewmodel.DeleteErrorListener;
import app.chat.viewmodel.DialogNameViewModel;

import com.twilio.chat.ErrorInfo;
import com.twilio.chat.StatusListener;

public class ChannelDestroyListener extends StatusListener {
    public final ChannelCallback channelTask;

    public ChannelDestroyListener(ChannelCallback channelTask) {
        this.channelTask = channelTask;
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        if (channelTask.callback != null) {
            ((DeleteErrorListener) channelTask.callback).onError();
        }
    }

    @Override
    public void onSuccess() {
        if (channelTask.callback != null) {
            // The callback must be a DeleteErrorListener and its inner callback a
            // MessagesListCallback; any other type fails the cast.
            DialogNameViewModel.Callback listener = ((DeleteErrorListener) channelTask.callback).callback;
            if (listener != null) {
                MessagesListCallback messagesCallback = (MessagesListCallback) listener;
                // Progress is dismissed before the back press, so it is gone by the time the
                // screen leaves.
                messagesCallback.activity.dismissProgress();
                messagesCallback.activity.onBackPressed();
            }
        }
    }
}
