/*
 * Renders every media message as a placeholder, whatever its content: a generic file icon stands
 * in for the image, and the time label shows the creation time followed by the unsupported-file
 * note.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.chat.db.MessageItem;
import app.core.TypefaceCache;

import com.stfalcon.chatkit.utils.DateFormatter;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import org.aaafoundation.fleet.R;

/**
 * Shows a generic file icon and an "unsupported file" note for media messages.
 */

public class MessageMediaViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {
    public Drawable fileIcon;
    public String unsupportedFileText;

    public MessageMediaViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        Typeface regularFont = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        this.time.setTypeface(regularFont);
        Context context = itemView.getContext();
        // The drawable and the note text are resolved once here, so each bind reuses them instead
        // of looking them up again.
        fileIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_generic);
        unsupportedFileText = context.getString(R.string.unsupported_file);
    }

    @Override
    public void onBind(final MessageItem messageItem) {
        // Base binding runs first so that the icon and time text set below replace whatever it put
        // into the image and time views.
        super.onBind(messageItem);
        String date = DateFormatter.format(messageItem.getCreatedAt(), DateFormatter.Template.TIME);
        image.setImageDrawable(fileIcon);
        // The note goes after the formatted creation time, so a time T and note N give "T (N)".
        time.setText(date + " (" + unsupportedFileText + ")");
        // Corners are reset to 0 only when the image view is a RoundedImageView, so the icon is
        // drawn unclipped.
        if (image instanceof RoundedImageView) {
            ((RoundedImageView)image).setCorners(0, 0, 0, 0);
        }
    }

}
