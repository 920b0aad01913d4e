/*
 * Shows the fragment's progress dialog. AttachmentHandler posts it from onCancel so that it runs
 * on the activity thread.
 */
package app.chat.messages;

public class RefreshRunnable implements Runnable {
    public final AttachmentHandler handler;

    public RefreshRunnable(final AttachmentHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.fragment.showProgressDialog();
    }
}
