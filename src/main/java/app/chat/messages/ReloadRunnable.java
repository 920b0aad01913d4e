/*
 * Dismisses the fragment's progress dialog. AttachmentHandler posts it at the start of onLocation,
 * before the location is sent.
 */
package app.chat.messages;

public class ReloadRunnable implements Runnable {
    public final AttachmentHandler handler;

    public ReloadRunnable(final AttachmentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.dismissProgressDialog();
    }
}
