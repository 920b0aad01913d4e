/*
 * Fragment holding one styled EditText whose hint, prefilled text and input type come from its
 * arguments. initViews applies the font and size, sets up phone or text input, and clears any
 * error once the user edits. Callers then read the text with getInputText and check it with
 * validateInput, both of which need the fragment's view to exist.
 */
package app.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.util.AppUtils;

import org.aaafoundation.fleet.R;

public class TextInputFragment extends BaseFragment {

    public static TextInputFragment newInstance(String textHint, String preFillText, int inputType){
        TextInputFragment taskFragment = new TextInputFragment();
        // The bundle is sized for the four keys stored. keyIsRawInputType is always true, so
        // instances made here always take the raw input type path in initViews.
        Bundle args = new Bundle(4);
        args.putString("keyHintText", textHint);
        args.putString("keyPreFillText", preFillText);
        args.putInt("keyRawInputType", inputType);
        args.putBoolean("keyIsRawInputType", true);

        taskFragment.setArguments(args);

        return taskFragment;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {

        EditText editText = (EditText) view.findViewById(R.id.edit_text_view);

        Typeface typeface = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        editText.setTypeface(typeface);

        float textSize = getResources().getDimension(R.dimen.text_size_15_sp);
        // getDimension already returns pixels, so the size is applied in px to avoid scaling it a
        // second time.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);

        // getArguments must be non-null here, and a missing raw input type reads as 0.
        int inputType = getArguments().getInt("keyRawInputType");
        boolean rawInputType = getArguments().getBoolean("keyIsRawInputType", true);
        if(rawInputType){

            // Phone input gets live number formatting and a 14 character cap. The single filter
            // replaces any filters set in the layout.
            if(InputType.TYPE_CLASS_PHONE == inputType){
                editText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                int maxLength = 14;
                InputFilter[] filterArray = new InputFilter[1];
                filterArray[0] = new InputFilter.LengthFilter(maxLength);
                editText.setFilters(filterArray);
            } else if (InputType.TYPE_CLASS_TEXT == inputType){
                // Plain text input also capitalizes each word: TYPE_CLASS_TEXT 0x1 combined with
                // TYPE_TEXT_FLAG_CAP_WORDS 0x2000 gives 0x2001.
                inputType = inputType | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            }

            // setRawInputType changes only the content type integer, without modifying other
            // state, unlike setInputType in the other branch.
            editText.setRawInputType(inputType);
        } else {
            editText.setInputType(inputType);
        }

        editText.setHint(getArguments().getString("keyHintText"));
        String fillText = getArguments().getString("keyPreFillText");

        // Null or empty prefill text leaves the field empty, so the hint shows.
        if(fillText != null && !fillText.isEmpty()){
            editText.setText(fillText);
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the error on any edit removes the message set by validateInput as soon
                // as the user starts correcting the text.
                editText.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public String getInputText(){
        EditText editText = (EditText) getView().findViewById(R.id.edit_text_view);
        return editText.getText().toString();
    }

    /**
     * Returns true when AppUtils.hasMinLength accepts the text for lengthLimit. Otherwise it shows
     * errorString on the field and returns false.
     */
    public boolean validateInput(String errorString, int lengthLimit){
        final EditText editText = ((EditText) getView().findViewById(R.id.edit_text_view));
        if(editText.getText() != null && AppUtils.hasMinLength(editText.getText().toString(), lengthLimit)){
            return true;

        } else {
            editText.setError(errorString);
            return false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_text_edit;
    }
}
