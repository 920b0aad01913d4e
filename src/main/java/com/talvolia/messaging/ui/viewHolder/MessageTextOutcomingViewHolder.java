/*
 * Outgoing text holder that differs from the library default only in the font of its time label.
 * Lato Regular is loaded through TypefaceCache once per holder, at construction.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import app.core.TypefaceCache;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * Applies the regular Lato font to the message view.
 */

public class MessageTextOutcomingViewHolder extends MessageHolders.OutcomingTextMessageViewHolder {

    public MessageTextOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        Typeface regularFont = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        // Only the timestamp view gets the font; the message text keeps the base holder's styling.
        this.time.setTypeface(regularFont);
    }

}
