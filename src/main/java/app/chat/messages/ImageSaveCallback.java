/*
 * Receives the resize result off the UI thread and posts an ImageUploadTask to the activity,
 * carrying the cached file path and whether the save succeeded.
 */
package app.chat.messages;

import app.core.BooleanCallback;

// MARK: Save

public class ImageSaveCallback implements BooleanCallback {
    public final AttachmentHandler handler;
    public final String path;

    public ImageSaveCallback(final AttachmentHandler handler, final String path) {
        this.handler = handler;
        this.path = path;
    }

    @Override
    public void onResult(final boolean success) {
        // Switch to UI thread.
        handler.fragment.postToActivity(new ImageUploadTask(this, success));
    }
}
