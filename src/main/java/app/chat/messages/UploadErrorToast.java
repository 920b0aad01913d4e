/*
 * Shows the long attachment-error toast for a failed image upload, reaching the fragment through
 * the task, its save callback and the handler. ImageUploadTask posts it to the activity.
 */
package app.chat.messages;

import android.widget.Toast;

import org.aaafoundation.fleet.R;

// MARK: Display error

public class UploadErrorToast implements Runnable {
    public final ImageUploadTask task;

    public UploadErrorToast(final ImageUploadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Toast.makeText(task.callback.handler.fragment.getActivity(),
            task.callback.handler.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
    }
}
