/*
 * Shows one info cell with a title, a body text, an optional icon, an optional bottom button and a
 * loading indicator, all driven by values kept in the fragment's argument Bundle. createWithStyle
 * (or create, with default colors) writes the Bundle; initViews finds the child views and calls
 * applyArguments, which reads the Bundle back and styles the views; setContent rewrites part of
 * the Bundle and applies it again. Clicks on the cell or on the bottom button send a local
 * broadcast with action "InfoItemTextFragmentAction" and the configured click id as an extra.
 * showLoading, hideLoading and updateText post their view changes to the main thread and do
 * nothing while the activity is null or not marked created.
 */
package com.talvolia.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fleet.ui.BaseTtActivity;
import app.ui.BaseFragment;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.wang.avi.AVLoadingIndicatorView;

import org.aaafoundation.fleet.R;

/**
 Simple Text View Fragment which may have a disclosure triangle or clickable
 */

public class InfoItemTextFragment
extends BaseFragment {

    // Data
    // Control linking mode when clicked
    public enum InfoItemKind {
        _none_, // Not clickable
        _clickable_, // Clickable
        _arrow_, // Clickable with arrow
        _pen_, // clickable with pen
        /**
         * Besides hiding the body, _button_ makes getTargetView return the title and makes
         * updateText ignore new text.
         */
        _button_ // Clickable, title centered, body text hidden
        // Stored by ordinal, so the order matters
    }

    /**
     * createWithStyle writes every key; setContent writes only title, colors, text, type and click
     * id, so the button and link-mask keys keep whatever they held before.
     */
    public static final String KEY_CLICK_ID = "KeyClickId";
    public static final String KEY_TITLE = "KeyTitle";
    public static final String KEY_TITLE_COLOR = "KeyTitleColor";
    public static final String KEY_TEXT = "KeyText";
    public static final String KEY_TEXT_COLOR = "KeyTextColor";
    public static final String KEY_TYPE = "KeyType";
    public static final String KEY_BUTTON_TEXT = "KeyButtonText";
    public static final String KEY_BUTTON_CLICK_ID = "KeyButtonClickId";
    public static final String KEY_BUTTON_TEXT_COLOR = "KeyButtonTextColor";
    public static final String KEY_TEXT_AUTO_LINK_MASK = "KeyTextLinkifyMask";


    // Fwd
    public TextView titleView;
    /**
     * Filled by initViews; applyArguments, setContent and the posted updates write to these views,
     * so they must run after initViews.
     */
    public TextView bodyText;
    public ImageView disclosureImage;
    public TextView buttonView;
    public AVLoadingIndicatorView loadingIndicator;
    public LinearLayout cellLayout;


    // Data
    public int titleColor;
    /**
     * Both colors are color resource ids, not ARGB values, resolved with ContextCompat.getColor;
     * they are kept so hideLoading and updateText can restore the colors after showLoading grays
     * the text.
     */
    public int textColor;

    // Creator (simple)
    public static InfoItemTextFragment create(String title, String text, int clickId,
            InfoItemKind type) {
        // Uses dark_gray for title, text and button, an empty button text so no button shows, and
        // link mask 0 so nothing is linkified.
        return createWithStyle(title, text, clickId, type,
                R.color.dark_gray,
                R.color.dark_gray,
                "", 0, R.color.dark_gray, 0);
    }
    /**
     * A clickId of -1 or lower means the cell sends no broadcast; the button shows only if
     * buttonText is non-empty and buttonClickId > -1, so buttonText "" with buttonClickId 3 still
     * hides it.
     */
    public static InfoItemTextFragment createWithStyle(String title, String text, int clickId,
            InfoItemKind type, int titleColor, int textColor, String buttonText,
            int buttonClickId, int buttonTextColor, int autoLinkMask) {
        InfoItemTextFragment fragment = new InfoItemTextFragment();

        // Parameters
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_TITLE_COLOR, titleColor);
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_TEXT_COLOR, textColor);
        // Stored as an ordinal; applyArguments turns it back with InfoItemKind.values().
        args.putInt(KEY_TYPE, type.ordinal());
        args.putInt(KEY_CLICK_ID, clickId);
        args.putString(KEY_BUTTON_TEXT, buttonText);
        args.putInt(KEY_BUTTON_CLICK_ID, buttonClickId);
        args.putInt(KEY_BUTTON_TEXT_COLOR, buttonTextColor);
        args.putInt(KEY_TEXT_AUTO_LINK_MASK, autoLinkMask);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_info_item_text;
    }

    /**
     * Views are looked up before applyArguments because it writes to all of them.
     */
    @Override
    public void initViews(final ServiceFactory services, View v) {
        // Create
        titleView = v.findViewById(R.id.title_text_view);
        bodyText = v.findViewById(R.id.text_text_view);
        buttonView = v.findViewById(R.id.bottom_button);
        disclosureImage = v.findViewById(R.id.disclosure_image_view);
        loadingIndicator = v.findViewById(R.id.av_loading_indicator);
        cellLayout = v.findViewById(R.id.cell_linear_layout);

        // Handle Arguments
        applyArguments();
    }

    /** Change the data  */
    public void setContent(String title, String text, int clickId, InfoItemKind type,
            int cellInfoTitleColor, int cellInfoValueTextColor) {
        // Make sure we have arguments
        Bundle args = getArguments();
        // A fragment made without the factory has no arguments; a fresh Bundle is attached so the
        // keys below have somewhere to live and applyArguments does not return early.
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        // Parameters
        args.putString(KEY_TITLE, title);
        args.putInt(KEY_TITLE_COLOR, cellInfoTitleColor);
        args.putString(KEY_TEXT, text);
        args.putInt(KEY_TEXT_COLOR, cellInfoValueTextColor);
        args.putInt(KEY_TYPE, type.ordinal());
        args.putInt(KEY_CLICK_ID, clickId);

        applyArguments();
    }

    /** Apply view data from arguments */
    public final void applyArguments() {
        // Load arguments
        Bundle args = getArguments();
        // Without a Bundle the views keep their layout defaults.
        if (args == null) {
            return;
        }
        // Defaults: -1 means no cell broadcast, and a missing type reads as ordinal 0, which is
        // _none_.
        final int clickId = args.getInt(KEY_CLICK_ID, -1);
        String title = args.getString(KEY_TITLE, "");
        titleColor = args.getInt(KEY_TITLE_COLOR, R.color.dark_gray);
        //
        String text = args.getString(KEY_TEXT, "");
        textColor = args.getInt(KEY_TEXT_COLOR, R.color.dark_gray);
        InfoItemKind type = InfoItemKind.values()[args.getInt(KEY_TYPE, 0)];
        String buttonText = args.getString(KEY_BUTTON_TEXT, "");
        // Falls back to the cell's click id, so a button with no id of its own sends the same id
        // as the cell; this only happens when the key was never written, as after setContent on a
        // fragment made without the factory.
        int buttonClickId = args.getInt(KEY_BUTTON_CLICK_ID, clickId);
        int buttonTextColor = args.getInt(KEY_BUTTON_TEXT_COLOR, R.color.dark_gray);
        int autoLinkMask = args.getInt(KEY_TEXT_AUTO_LINK_MASK, 0);
        //
        Typeface fontFaceRegular = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        Typeface fontFaceBold = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");


        // Setting
        titleView.setTypeface(fontFaceRegular);
        titleView.setText(title);
        titleView.setTextColor(ContextCompat.getColor(requireContext(), titleColor));
        //
        bodyText.setTypeface(fontFaceBold);
        bodyText.setText(text);
        bodyText.setTextColor(ContextCompat.getColor(requireContext(), textColor));
        // Mask 0 turns linking off. A mask equal to Linkify.PHONE_NUMBERS alone goes through
        // Patterns.PHONE with a "tel:" scheme and the platform phone filters; any other positive
        // mask, such as WEB_URLS | PHONE_NUMBERS, uses setAutoLinkMask, and the text is set again
        // because auto-linking is applied when text is set.
        if (autoLinkMask > 0) {
            if (autoLinkMask == Linkify.PHONE_NUMBERS) {
                // Link phone numbers with the platform pattern
                Linkify.addLinks(bodyText, Patterns.PHONE, "tel:", Linkify.sPhoneNumberMatchFilter,
                        Linkify.sPhoneNumberTransformFilter);
            } else {
                bodyText.setLinksClickable(true);
                bodyText.setAutoLinkMask(autoLinkMask);
                bodyText.setText(text);
            }
        }
        // Every apply ends any loading state's spinner; the body color was already reset above.
        loadingIndicator.setVisibility(View.GONE);

        // Broadcast clicks only when a click id is set
        if (clickId > -1) {
            // setOnClickListener also makes the cell clickable; the switch below runs after it so
            // _none_ can turn clicking back off and the listener then never fires.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A detached fragment has no context for LocalBroadcastManager, so the click
                    // is dropped.
                    if (getContext() == null) {
                        return;
                    }

                    // JobLinksFragment's receiver filters on this action and reads the click id
                    // extra.
                    Intent localIntent = new Intent("InfoItemTextFragmentAction");
                    localIntent.putExtra("InfoItemTextFragmentExtraClickId", clickId);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
                }
            });
        }


        // Disclosure
        switch (type) {
            // INVISIBLE, not GONE, keeps the icon's space so the text lines up with cells that
            // show an icon.
            case _none_:
                disclosureImage.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(false);
                break;
            case _clickable_: {
                disclosureImage.setVisibility(View.INVISIBLE);
                cellLayout.setClickable(true);
                break;
            }
            case _arrow_: {
                Drawable img = ContextCompat.getDrawable(requireContext(), R.drawable.disclosure);
                disclosureImage.setImageDrawable(img);
                disclosureImage.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
            case _pen_: {
                Drawable img = ContextCompat.getDrawable(requireContext(), R.drawable.edit);
                disclosureImage.setImageDrawable(img);
                disclosureImage.setVisibility(View.VISIBLE);
                cellLayout.setClickable(true);
                break;
            }
            // The body is set GONE, so a later change of kind does not bring it back by itself.
            case _button_:
                // Hide body text, center the title
                disclosureImage.setVisibility(View.INVISIBLE);
                bodyText.setVisibility(View.GONE);
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                cellLayout.setClickable(true);
                break;
        }


        // Bottom  button
        if ((!buttonText.isEmpty()) && (buttonClickId > -1)) {

            // Update fonts
            buttonView.setTypeface(fontFaceRegular);
            buttonView.setText(buttonText);
            buttonView.setTextColor(ContextCompat.getColor(requireContext(), buttonTextColor));
            // Sends the same action as the cell, so receivers can tell cell and button apart only
            // by click id.
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() == null) {
                        return;
                    }

                    Intent localIntent = new Intent("InfoItemTextFragmentAction");
                    localIntent.putExtra("InfoItemTextFragmentExtraClickId", buttonClickId);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
                }
            });
            buttonView.setVisibility(View.VISIBLE);
        } else {
            buttonView.setVisibility(View.GONE);
        }
    }


    /** Get the view that carries the main text:
        the title for buttons, else the body text */
    public View getTargetView() {
        // Reads the type without a null check, so arguments must be set before calling.
        InfoItemKind type = InfoItemKind.values()[getArguments().getInt(KEY_TYPE, 0)];
        // For _button_ the body is GONE and the title is the visible text.
        View targetView = type == InfoItemKind._button_ ? titleView : bodyText;

        return targetView;
    }

    /** Get the text of the view in case it needs to be saved */
    public String getBodyText() {
        // Returns "" before initViews has run.
        return bodyText != null ? bodyText.getText().toString() : "";
    }

    /** Show loading circle */
    public void showLoading() {
        // Posting lets any thread call this; the main looper runs posts in order, so showLoading
        // then updateText take effect in that order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity activity = (BaseTtActivity) getActivity();
                // The host is cast to BaseTtActivity, and its created flag must be true before
                // views are touched.
                if ((activity == null) || (!activity.created)) {
                    return;
                }
                disclosureImage.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.VISIBLE);
                // Set Text color to lighter gray
                bodyText.setTextColor(ContextCompat.getColor(activity, R.color.light_gray));
                // Disable clicks
                cellLayout.setClickable(false);
            }
        });
    }

    /** Hide loading circle */
    public void hideLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity activity = (BaseTtActivity) getActivity();
                if ((activity == null) || (!activity.created)) {
                    return;
                }
                // The icon is shown again for every kind, and the text gets back its configured
                // color.
                disclosureImage.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);
                // Restore the text color
                bodyText.setTextColor(ContextCompat.getColor(activity, textColor));
                // Disable clicks on non clickable
                Bundle args = getArguments();
                if (args == null) {
                    return;
                }

                InfoItemKind type = InfoItemKind.values()[args.getInt(KEY_TYPE, 0)];

                // Every kind except _none_ is clickable again.
                cellLayout.setClickable(type != InfoItemKind._none_);
            }
        });
    }

    /** Update text value */
    public void updateText(String newText) {

        // Also ends a loading state: colors restored, spinner hidden, clicks re-enabled.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BaseTtActivity activity = (BaseTtActivity) getActivity();
                if ((activity == null) || (!activity.created)) {
                    return;
                }
                // Disable clicks on non clickable
                Bundle args = getArguments();
                if (args == null) {
                    return;
                }

                InfoItemKind type = InfoItemKind.values()[args.getInt(KEY_TYPE, 0)];
                // Only update text of non-buttons
                if (type == InfoItemKind._button_) {
                    // Buttons keep their title and their body stays hidden.
                    return;
                }
                bodyText.setText(newText);
                bodyText.setTextColor(ContextCompat.getColor(activity, textColor));
                //
                titleView.setTextColor(ContextCompat.getColor(activity, titleColor));
                //
                disclosureImage.setVisibility(View.VISIBLE);
                loadingIndicator.setVisibility(View.GONE);

                cellLayout.setClickable(type != InfoItemKind._none_);
            }
        });
    }

}
