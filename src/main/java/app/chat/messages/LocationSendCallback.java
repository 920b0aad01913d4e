/*
 * Receives the location send outcome from ResultRelay. Success needs no UI work, while an error
 * posts LocationErrorToast to the activity's thread.
 */
package app.chat.messages;

import app.chat.viewmodel.ChatViewModel;

public class LocationSendCallback implements ChatViewModel.ResultCallback {
    public final AttachmentHandler handler;

    public LocationSendCallback(final AttachmentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
        handler.fragment.postToActivity(new LocationErrorToast(this));
    }
}
