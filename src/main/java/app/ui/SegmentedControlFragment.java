/*
 * Shows a radio group of up to four options whose titles come from the fragment arguments. Each
 * change of selection is reported as a pair: the listener id and the chosen index. onAttach takes
 * the host context as the callback when it implements IntPairCallback. initViews then sets the
 * titles, hides unused buttons, checks the initial option and installs the change listener.
 * selectOption can change the selection later.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.core.IntPairCallback;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class SegmentedControlFragment extends BaseFragment {
    public IntPairCallback listener;
    public int listenerId;
    public int optionCount;
    public RadioGroup radioGroup;

    @Override
    public int getLayoutId(){
        return R.layout.fragment_segmented_control;
    }

    @Override
    public void initViews(ServiceFactory services, View rootView){
        RadioButton radio0 = rootView.findViewById(R.id.radio_0);
        RadioButton radio1 = rootView.findViewById(R.id.radio_1);
        RadioButton radio2 = rootView.findViewById(R.id.radio_2);
        RadioButton radio3 = rootView.findViewById(R.id.radio_3);

        Typeface type = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        radio0.setTypeface(type);
        radio1.setTypeface(type);
        radio2.setTypeface(type);
        radio3.setTypeface(type);

        Bundle args = getArguments();

        // Without arguments the buttons keep their layout text and radioGroup stays unassigned, so
        // selectOption must not be called in that case.
        if (args == null) {
            return;
        }

        String title0 = args.getString("KeyTitle0");
        String title1 = args.getString("KeyTitle1");
        String title2 = args.getString("KeyTitle2");
        String title3 = args.getString("KeyTitle3");

        // Each extra title adds one, so optionCount ends as the highest valid index: with titles 0
        // to 2 it is 2, and an initial index of 3 falls back to 0.
        optionCount = 1; //There is a minimum of two options

        radio0.setText(title0);
        radio1.setText(title1);

        if (title2 == null) {
            radio2.setVisibility(View.GONE);
        }
        else {
            radio2.setText(title2);
            ++optionCount;
        }

        if (title3 == null) {
            radio3.setVisibility(View.GONE);
        }
        else {
            radio3.setText(title3);
            ++optionCount;
        }

        // listenerId is 0 when absent and is sent back unchanged with every selection change.
        listenerId = args.getInt("KeyListenerId", 0);

        int initialIndex = args.getInt("KeyInitialCheckIndex", 0);
        //Validate the index within the given option range. If it's out of range, default to 0
        if (initialIndex < 0 || initialIndex > optionCount) {
            initialIndex = 0; //Invalid option index, default to 0
        }

        radioGroup = rootView.findViewById(R.id.radio_group);
        // The initial check happens before the change listener is installed, so it is not reported
        // to the callback.
        selectOption(initialIndex);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener == null) {
                    return;
                }

                switch(checkedId){
                    case R.id.radio_0:
                        listener.onPairChanged(listenerId, 0);
                        break;

                    case R.id.radio_1:
                        listener.onPairChanged(listenerId, 1);
                        break;

                    case R.id.radio_2:
                        listener.onPairChanged(listenerId, 2);
                        break;

                    case R.id.radio_3:
                        listener.onPairChanged(listenerId, 3);
                        break;
                }
            }
        });
    }

    public final void selectOption(int index) {
        // Out-of-range indexes leave the current selection as it is. A valid index given after
        // initViews also triggers the change listener.
        if (index < 0 || index > optionCount) {
            return;
        }

        switch (index) {
            case 0:
                radioGroup.check(R.id.radio_0);
                break;
            case 1:
                radioGroup.check(R.id.radio_1);
                break;
            case 2:
                radioGroup.check(R.id.radio_2);
                break;
            case 3:
                radioGroup.check(R.id.radio_3);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (IntPairCallback) context;
        }
        catch (ClassCastException e) {
            //Do nothing with a failed cast. It is an optional listener callback
            listener = null;
        }
    }
}
