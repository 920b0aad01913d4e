/*
 * Adapts ChatService channel state events to MessagesViewModel.Callback. onError is mapped to
 * onFailure, and the channel id is passed through on success. With a null callback both events are
 * dropped.
 */
package app.chat.viewmodel;

import app.service.ChatService;

public class NewDialogCallback extends ChatService.ChannelStateListener {

    public final MessagesViewModel.Callback callback;

    public NewDialogCallback(MessagesViewModel viewModel, MessagesViewModel.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onSuccess(String channelId) {
        if (callback != null) {
            callback.onSuccess(channelId);
        }
    }
}
