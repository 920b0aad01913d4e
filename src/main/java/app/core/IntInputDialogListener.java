/*
 * OK-button handler for an integer input dialog. It parses the EditText text and calls the
 * IntValueCallback only when the number differs from the starting value. It then hands the
 * activity to Dialogs.runDelayed.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

public final class IntInputDialogListener implements DialogInterface.OnClickListener {

	public final int originalValue;
	public final EditText inputField;
	public final IntValueCallback callback;
	public final androidx.fragment.app.FragmentActivity activity;
	
	public IntInputDialogListener(int originalValue, EditText inputField, IntValueCallback callback, androidx.fragment.app.FragmentActivity activity) {
		this.originalValue = originalValue;
		this.inputField = inputField;
		this.callback = callback;
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		int newValue = originalValue;
		// Any parse failure leaves newValue at originalValue, which suppresses the callback;
		// examples are empty text, letters, or 3000000000, which is beyond the int range.
		try {
			newValue = Integer.parseInt(inputField.getText().toString());
		} catch(Exception ex) {
			// keep the original value on invalid input
		}
		
		// Re-entering the same number, such as 5 when originalValue is 5, is treated as no change.
		if(originalValue != newValue && callback != null)
			callback.onValue(newValue);
		
		// This runs whether or not the value changed or parsed.
		Dialogs.runDelayed(activity);
	}
}
