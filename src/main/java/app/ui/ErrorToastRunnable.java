/*
 * Ends the loading state of the screen reached through the ProgressResultListener's owner by
 * hiding its loading indicator and showing its list again. It then shows a long error toast.
 */
package app.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import org.aaafoundation.fleet.R;

public class ErrorToastRunnable implements Runnable {

    public final ProgressResultListener owner;

    public ErrorToastRunnable(ProgressResultListener owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        // Hide progress
        owner.owner.loadingIndicator.setVisibility(View.GONE);
        owner.owner.recyclerView.setVisibility(View.VISIBLE);
        // Toast error
        Toast toastError = Toast.makeText(owner.owner.getActivity(),
                owner.owner.getText(R.string.error),
                Toast.LENGTH_LONG);
        // The toast is centred on screen and shifted 100 pixels down from the centre.
        toastError.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 100);
        toastError.show();
    }
}
