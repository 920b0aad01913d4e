/*
 * Shows one line of message text. It inflates view_no_results into itself and sets that text view
 * to the regular Lato face; callers change the message through setText.
 */
package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.TypefaceCache;

import org.aaafoundation.fleet.R;

public class NoResultsView extends LinearLayout {

    // Content view reference
    public View root;

    public TextView textView;

    public NoResultsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load the layout
        this.root = LinearLayout.inflate(context, R.layout.view_no_results, this);

        // Get sub-view references
        this.textView = (TextView) this.root.findViewById(R.id.text_view);

        // The face comes from TypefaceCache by asset path, the same path LinkView uses for its
        // regular text.
        Typeface tf = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");
        this.textView.setTypeface(tf);
    }

    /**
     * Sets the text.
     *
     * @param text the text
     */
    public void setText(String text) {
        // A null text leaves the view empty, since TextView treats null as an empty string.
        this.textView.setText(text);
    }
}
