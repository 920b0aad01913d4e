package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.chat.db.MessageItem;
import app.core.TypefaceCache;

import app.util2.a_2;
import app.format.b_2;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import org.aaafoundation.fleet.R;

/**
 * Shows a generic file icon and an "unsupported file" note for media messages.
 */

public class MessageMediaViewHolder extends MessageHolders.i_2<MessageItem> {
    public Drawable fileIcon;
    public String unsupportedFileText;

    public MessageMediaViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        Typeface regularFont = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        this.e.setTypeface(regularFont);
        Context context = itemView.getContext();
        // Icon and note text are loaded once per holder, so each bind reuses them and does not hit
        // resources again.
        fileIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
        unsupportedFileText = context.getString(R.string.unsupported_file);
    }

    @Override
    public void b(final MessageItem messageItem) {
        super.b(messageItem);
        // The shown text is the message time followed by the unsupported-file note in parentheses.
        String date = a_2.b(messageItem.c(), b_2.TIME);
        // Every media message gets the same generic icon, whatever its content.
        g.setImageDrawable(fileIcon);
        e.setText(date + " (" + unsupportedFileText + ")");
        // Only a RoundedImageView gets the c call. Other image views are left as they are.
        if (g instanceof RoundedImageView) {
            ((RoundedImageView)g).c(0, 0, 0, 0);
        }
    }

}
