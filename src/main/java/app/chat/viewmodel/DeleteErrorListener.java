/*
 * Adapts a ChatService attributes callback to DialogNameViewModel.Callback, forwarding onError
 * only when a callback was supplied; with a null callback errors are silent.
 */
package app.chat.viewmodel;

import app.service.ChatService;

public class DeleteErrorListener implements ChatService.AttributesCallback {

    public final DialogNameViewModel.Callback callback;

    public DeleteErrorListener(DialogNameViewModel viewModel, DialogNameViewModel.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError() {
        if (callback != null) {
            callback.onError();
        }
    }
}
