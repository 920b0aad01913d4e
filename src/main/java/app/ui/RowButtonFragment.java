/*
 * Shows a single themed button whose label comes from the keyButtonText argument. Clicks are
 * reported to the hosting activity when it implements FragmentListener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import app.core.FragmentListener;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import org.aaafoundation.fleet.R;

public class RowButtonFragment extends BaseFragment {

    public Button rowButton;

    /**
     * Null when the host context is not a FragmentListener, and clicks are then ignored.
     */
    public FragmentListener listener = null;

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_button_row;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (FragmentListener) context;
        } catch (ClassCastException cce){
            listener = null;
        }
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View v) {
        // Find Views
        rowButton = (Button) v.findViewById(R.id.row_button);
        // Set text
        String buttonText = getArguments().getString("keyButtonText");
        // Style the button
        ThemeManager tm = getThemeManager();
        tm.styleButtonForTheme(rowButton);
        rowButton.setText(buttonText);

        rowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The fragment itself is passed, which identifies the row whose button was
                    // pressed.
                    listener.onFragmentSelected(RowButtonFragment.this);
                }
            }
        });
    }
}
