/*
 * Checks and saves a token typed into an AlertDialog. Once the dialog is shown, it replaces the
 * handlers on the positive and negative buttons. A short entry then keeps the dialog open and
 * shows an error, instead of closing it. A valid token is saved to preferences and the activity's
 * token row is redrawn.
 */
package app.debug;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.prefs.MivarenPrefs;

import androidx.appcompat.app.AlertDialog;

import com.talvolia.debug.profile.DebugInfoActivity;

import org.aaafoundation.fleet.R;

public class DebugTokenDialogListener implements DialogInterface.OnShowListener {
    public final DebugInfoActivity activity;
    public final AlertDialog dialog;
    public final EditText tokenInput;

    public DebugTokenDialogListener(DebugInfoActivity activity, AlertDialog dialog, EditText tokenInput){
        this.activity = activity;
        this.dialog = dialog;
        this.tokenInput = tokenInput;
    }
    @Override
    public void onShow(DialogInterface dialogInterface) {

        // getButton returns the button only after the dialog exists, so this work is done in
        // onShow. Setting the listener here replaces the default behaviour of closing the dialog
        // on any tap.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = tokenInput.getText().toString().trim();

                // Example: "  abc  " trims to 3 characters, which is under 16, so the error is set
                // on the field and the dialog stays open.
                if (token.length() < 16) {
                    tokenInput.setError(activity.getResources().getString(R.string.invalid));
                } else {
                    dialog.dismiss();

                    MivarenPrefs prefs = MivarenPrefs.getInstance(activity);

                    // apply writes in the background. The row text is refreshed right after, from
                    // formatToken.
                    prefs.prefs.edit()
                           .putString("keyGitHubToken",
                           token).apply(); // store git hub token
                    activity.tokenRow.textView.setText(activity.formatToken());
                }
            }
        });
        // The negative button only closes the dialog and saves nothing.
        button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
