/*
 * Sub-header strip that shows a text in bold Lato, optionally upper-cased, with an optional fixed
 * height and an optional background. The static factories store these choices in the arguments
 * bundle under the keys below, and initViews reads them back when the view is built. Because they
 * live in the arguments, the choices survive fragment recreation.
 */
package app.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import java.util.Locale;

import org.aaafoundation.fleet.R;

public class SubHeaderFragment extends BaseFragment {

    /* BUNDLE KEYS */

    private static final String KEY_TEXT = "keyText";
    private static final String KEY_IS_UPPERCASE = "keyIsUppercase";
    private static final String KEY_IS_SHOW_BACKGROUND = "keyIsShowBackground";
    private static final String KEY_FRAGMENT_HEIGHT = "keyFragmentHeight";

    /* FACTORY */

    public static SubHeaderFragment newTextInstance(String text) {
        // Defaults are mixed case, background shown and the layout's own height.
        return newTextInstanceWithCase(text, false);
    }

    public static SubHeaderFragment newTextInstanceWithCase(String text, boolean isUppercase) {
        return newInstance(text, isUppercase, true, 0);
    }

    public static SubHeaderFragment newInstance(String text, boolean isUppercase, boolean isShowBackground, int fragmentHeight) {
        SubHeaderFragment fragment = new SubHeaderFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TEXT, text);
        args.putBoolean(KEY_IS_UPPERCASE, isUppercase);
        args.putBoolean(KEY_IS_SHOW_BACKGROUND, isShowBackground);
        args.putInt(KEY_FRAGMENT_HEIGHT, fragmentHeight);
        fragment.setArguments(args);
        return fragment;
    }

    public static SubHeaderFragment newBackgroundInstance(boolean isShowBackground) {
        // Gives a strip with no text, where only the background choice matters.
        return newInstance("", true, isShowBackground, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.tt_fragment_sub_header;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {
        // Load typeface
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        String text = getArguments().getString(KEY_TEXT);

        // find subheader
        TextView subheaderTextView = rootView.findViewById(R.id.view_sub_header_text);
        subheaderTextView.setTypeface(typeface);
        // Upper-casing uses the device locale, so the result for some letters can differ by
        // language.
        subheaderTextView.setText(getArguments().getBoolean(KEY_IS_UPPERCASE) ? text.toUpperCase(Locale.getDefault()) : text);

        LinearLayout layout = rootView.findViewById(R.id.sub_header_layout);
        // 0, the default, and any negative value keep the layout's own height; 48 sets the height
        // to 48 pixels.
        int height = getArguments().getInt(KEY_FRAGMENT_HEIGHT, 0);
        if (height > 0) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            params.height = height;
            layout.setLayoutParams(params);
        }

        // With the background off the strip becomes transparent; with it on, the layout's own
        // background stays.
        if (!getArguments().getBoolean(KEY_IS_SHOW_BACKGROUND)) {
            layout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
