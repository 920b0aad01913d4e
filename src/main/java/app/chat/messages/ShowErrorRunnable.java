/*
 * Restores a failed message into the fragment's input and tells the user with an alert dialog
 * titled as an error.
 */
package app.chat.messages;

import org.aaafoundation.fleet.R;

public class ShowErrorRunnable implements Runnable {
    public final MessagesFragment fragment;
    public final CharSequence text;

    public ShowErrorRunnable(MessagesFragment fragment, CharSequence text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        // Posted to the input view, so the re-enable, the restored text and the cursor move run on
        // its queue; setSelection with the text length puts the cursor after the last character.
        fragment.input.post(new Runnable() {
            @Override
            public void run() {
                fragment.input.getButton().setEnabled(true);
                fragment.input.getInputEditText().setText(text);
                fragment.input.getInputEditText().setSelection(text.length());
            }
        });
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(R.string.error);
        final String message = fragment.getString(R.string.something_went_wrong);
        builder.setMessage(message);
        // A null listener means OK only closes the dialog.
        builder.setPositiveButton(fragment.getString(R.string.ok), null);
        builder.show();
    }
}
