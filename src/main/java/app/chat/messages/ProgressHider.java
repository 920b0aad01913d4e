/*
 * Runs two seconds after an upload finishes, hiding the fragment's progress bar and showing its
 * info line again.
 */
package app.chat.messages;

import android.view.View;

public class ProgressHider implements Runnable {
    public final MessagesFragment fragment;

    public ProgressHider(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    public void run()
    {
        fragment.infoText.setVisibility(View.VISIBLE);
        fragment.uploadProgress.setVisibility(View.GONE);
    }
}
