/*
 * Binds one text field of an identity form. initViews reads the field's label, stored value,
 * pattern and length limits from the fragment arguments, fills the views, and keeps a green or red
 * bullet in step with the text. validate checks the trimmed text and, when it passes, writes it
 * back into subtitle. Because updateBullet calls validate, every keystroke that yields a valid
 * value also updates the stored value.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import org.aaafoundation.fleet.R;

public class IdentityStringFieldFragment extends BaseFormFragment {
    public String regex;
    public int minLength;
    public int maxLength;
    public EditText editText;
    public ImageView bulletImage;

    @Override
    public void initViews(ServiceFactory services, View root) {
        Bundle args = getArguments();
        // Without arguments no view is filled and no listener is attached, so editText and
        // bulletImage stay null.
        if (args == null) {
            return;
        }

        pageIndex = args.getInt("KeyIdentifier", 0);
        subtitle = args.getString("KeyStringValue", "");
        title = args.getString("KeyName", "");
        enabled = args.getBoolean("KeyRequired", false);
        regex = args.getString("KeyRegex", "");
        minLength = args.getInt("KeyMinLength", 0);
        // A maxLength of 0 means no upper limit in validate.
        maxLength = args.getInt("KeyMaxLength", 0);

        Typeface light = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface medium = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        TextView textView = root.findViewById(R.id.id_text_view);
        textView.setTypeface(medium);
        textView.setText(title);

        bulletImage = root.findViewById(R.id.id_image_view_bullet);

        editText = root.findViewById(R.id.id_edit_text);
        editText.setTypeface(light);
        editText.setText(subtitle);
        // This call runs after bulletImage and editText are assigned, since it reads both. It sets
        // the bullet for the initial value before any typing.
        updateBullet();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateBullet();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_identity_field_string;
    }

    @Override
    public boolean validate() {
        String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            // A blank value fails only when the KeyRequired argument was true. Otherwise the blank
            // is stored as the value.
            if (enabled) {
                return false;
            }

            this.subtitle = value;
            return true;
        }

        // The trimmed value must pass all three checks, and matches needs the whole string to fit
        // the pattern. Example: with minLength 3 and maxLength 0, "AB1" passes the length checks
        // (3 >= 3, no upper limit), so the result depends only on the pattern.
        if (value.length() >= minLength && (value.length() <= maxLength || maxLength == 0) && value.matches(regex)) {
            this.subtitle = value;
            return true;
        }

        return false;
    }

    public final void updateBullet() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        Drawable icon = ContextCompat.getDrawable(context, (validate()) ? R.drawable.bullet_green : R.drawable.bullet_red);
        bulletImage.setImageDrawable(icon);
        bulletImage.requestLayout();
    }
}
