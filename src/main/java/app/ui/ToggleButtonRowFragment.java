/*
 * Row with a text label and an image button used as an on/off toggle, where the checked state is
 * the button's selected state. The text, the starting state and a click id come from the arguments
 * set by newInstance. A tap flips the selection, restyles the button through the theme manager and
 * reports the click id and the new state to the host, which gets the call only if it implements
 * ValueChangeListener. setToggleState changes the state from code without calling the listener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.ValueChangeListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import org.aaafoundation.fleet.R;

public class ToggleButtonRowFragment extends BaseFragment {
    public TextView textView;
    public ImageButton toggleButton;
    public ValueChangeListener listener;

    /**
     * The click id comes back unchanged in onValueChanged, so a host can use it to tell several
     * rows apart.
     */
    public static ToggleButtonRowFragment newInstance(int clickId, String mainText, boolean toggleChecked) {
        ToggleButtonRowFragment f = new ToggleButtonRowFragment();
        Bundle args = new Bundle();
        args.putInt("keyClickId", clickId);
        args.putString("keyMainText", mainText);
        args.putBoolean("keyToggleChecked", toggleChecked);
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_text_with_toggle_button_row;
    }

    @Override
    public void initViews(ServiceFactory sf, View view) {
        // The click handler captures this theme manager and reuses it on every tap.
        ThemeManager tm = getThemeManager();
        Typeface font = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        textView = (TextView)view.findViewById(R.id.text_row_text);
        textView.setText(getArguments().getString("keyMainText"));
        textView.setTypeface(font);

        toggleButton = (ImageButton)view.findViewById(R.id.on_off_toggle_button);
        toggleButton.setSelected(getArguments().getBoolean("keyToggleChecked"));
        // styleToggle is called after every change of the selected state, here, on click and in
        // setToggleState.
        tm.styleToggle(toggleButton);

        final int clickId = getArguments().getInt("keyClickId");

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of what the button shows, so two taps restore the
                // original state.
                boolean newToggleState = !toggleButton.isSelected();
                toggleButton.setSelected(newToggleState);
                tm.styleToggle(toggleButton);
                if (listener != null) {
                    listener.onValueChanged(clickId, newToggleState);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ValueChangeListener)context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }

    public void setToggleState(boolean toggleState) {
        // The button is looked up again through getView(), so this works only while the fragment's
        // view exists.
        toggleButton = (ImageButton)getView().findViewById(R.id.on_off_toggle_button);
        toggleButton.setSelected(toggleState);
        getThemeManager().styleToggle(toggleButton);
    }
}
