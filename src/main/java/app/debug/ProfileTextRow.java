/*
 * Shows one line of text, optionally with an icon and a tap action, all set through the argument
 * Bundle. The static factories fill the Bundle, and initViews reads it back when the view is
 * built, applying the Lato typeface, text size and icon. Releasing a touch on the row reports its
 * click id to an IntSelectionListener. onAttach takes that listener from the host context unless
 * listenerLocked is set.
 */
package app.debug;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.IntSelectionListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import org.aaafoundation.fleet.R;

public class ProfileTextRow extends BaseFragment {
    /**
     * Receives the row's click id when a touch is released. While it is null, a touch only toggles
     * the pressed state.
     */
    public IntSelectionListener listener = null;

    /**
     * When set, onAttach keeps the current listener instead of taking the host context
     */
    public boolean listenerLocked = false;

    /**
     * Assigned in initViews, so it stays null until the view is built. Callers must not update the
     * text before then.
     */
    public TextView textView = null;

    /**
     * A clickId below zero leaves the row without touch handling. A textSize of zero or less keeps
     * the layout's size, and an iconDrawableId of zero leaves the image view empty.
     */
    public static ProfileTextRow newInstance(int clickId, String text, int textSize, int iconDrawableId) {
        ProfileTextRow fragment = new ProfileTextRow();
        Bundle args = new Bundle();
        args.putString("keyText", text);
        args.putInt("keyClickId", clickId);
        args.putInt("keyFontSize", textSize);
        args.putInt("keyIconDrawableId", iconDrawableId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a plain text row: click id -1 turns off touch handling and icon id 0 skips the image.
     */
    public static ProfileTextRow newTextInstance(String text, int textSize) {
        ProfileTextRow fragment = new ProfileTextRow();
        Bundle args = new Bundle();
        args.putString("keyText", text);
        args.putInt("keyClickId", -1);
        args.putInt("keyFontSize", textSize);
        args.putInt("keyIconDrawableId", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews(ServiceFactory sf, View v) {
        String text;
        
        text = getArguments().getString("keyText");

        Typeface myTypeface = TypefaceCache.loadTypeface(getActivity(),"fonts/Lato-Regular.ttf");
        textView = (TextView) v.findViewById(R.id.id_text_view);
        textView.setText(text);
        textView.setTypeface(myTypeface);

        final int clickId = getArguments().getInt("keyClickId", -1);
        if (clickId >= 0) {
            // ACTION_DOWN must return true for the view to get the matching ACTION_UP. On release,
            // the pressed state is cleared, the listener gets the click id, and performClick runs
            // any click listener set on the view.
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            v.setPressed(true);
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            v.setPressed(false);
                            if (listener != null) {
                                listener.onSelected(clickId);
                            }
                            v.performClick();
                            return true;
                        }
                        // Other actions are not consumed, so the view does not handle them here.
                        default: {
                            return false;
                        }
                    }
                }
            });
        }

        int textSize = getArguments().getInt("keyFontSize");
        if (textSize > 0) {
            textView.setTextSize(textSize);
        }

        int iconDrawableId = getArguments().getInt("keyIconDrawableId");
        if (iconDrawableId > 0) {
            ImageView imageView = (ImageView) v.findViewById(R.id.id_image_view);
            imageView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(requireContext(), iconDrawableId));
        }
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // A lock keeps a listener that was assigned before attach. A host that does not implement
        // IntSelectionListener leaves the listener null, which turns taps into pressed-state
        // feedback only.
        if (!listenerLocked) {
            try {
                listener = (IntSelectionListener) ctx;
            } catch (ClassCastException e) {
                listener = null;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_text_row;
    }
}
