/*
 * Shows a text field and a join button, and hands the trimmed entry to the host when the button is
 * clicked. onAttach stores the host context as the StringCallback listener if it implements that
 * interface. A TextWatcher keeps the button enabled only while the trimmed entry is non-empty. A
 * click clears focus, hides the keyboard when the host is a BaseTtActivity, and then calls
 * listener.onText; with no listener a click does nothing.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core.StringCallback;
import app.core.TypefaceCache;
import app.fleet.ui.BaseTtActivity;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import org.aaafoundation.fleet.R;

public class GroupJoinFragment extends BaseFragment {

    /**
     * Set in onAttach; stays null when the host context does not implement StringCallback.
     */
    public StringCallback listener = null; // callback to parent on any clicks

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_join_with_token;
    }

    @Override
    public void initViews(ServiceFactory factory, View rootView) {
        ThemeManager theme = getThemeManager();

        // Load custom fonts
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        // Setup edit text field and configure keyboard, font, and clear focus
        final EditText editText = rootView.findViewById(R.id.edit_text_token);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTypeface(typeface);
        editText.clearFocus();

        // Setup button with click handler
        final Button button = rootView.findViewById(R.id.join_group_button);
        button.setTypeface(typeface);
        theme.styleButtonForTheme(button);
        // Starts disabled because the field starts empty. The TextWatcher below turns it on once
        // the trimmed text has at least one character: "  a " trims to "a" (length 1) and enables
        // it, while "   " trims to "" and leaves it off.
        button.setEnabled(false);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Trim and pass value to listener
                String textInputed = editText.getText().toString().trim();
                editText.clearFocus();
                if (listener != null) {
                    try {
                        // onAttach sets listener to the host context, so when that context is a
                        // BaseTtActivity its keyboard is hidden before the text is passed on; any
                        // other host skips this step and still gets the text.
                        BaseTtActivity activity = (BaseTtActivity) listener;
                        activity.hideKeyboard();
                    }
                    catch (ClassCastException ex) {
                        // listener is not a BaseTtActivity
                    }
                    // Surrounding spaces never reach the callback, and because the button is
                    // disabled for blank input the value here is normally non-empty.
                    listener.onText(textInputed);
                }
            }
        });

        // Setup text watcher for enabling or disabling button depending on entry
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                String textInputed = editText.getText().toString().trim();
                button.setEnabled(textInputed.length() > 0 ? true : false);
            }
        });
    }

    @Override // save fragment creator callback
    public void onAttach(final Context context) {
        super.onAttach(context);
        try {
            listener = (StringCallback) context;
        } catch (final ClassCastException e) {
            listener = null;
        }
    }
}
