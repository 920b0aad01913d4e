/*
 * Shows the long attachment-error toast on the fragment's activity when a location send fails.
 * LocationSendCallback posts it so that it runs on the UI thread.
 */
package app.chat.messages;

import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class LocationErrorToast implements Runnable {
    public final LocationSendCallback callback;

    public LocationErrorToast(final LocationSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.handler.fragment.getActivity(),
            callback.handler.fragment.getString(R.string.AddAttachmentError), Toast.LENGTH_LONG).show();
    }
}
