/*
 * Message row that shows an image loaded from a local file, with a time label and rounded corners.
 * The constructor sizes the image and observes the view model's file result, loading each emitted
 * file through Picasso into the image view. onBind sets the time, shapes the corners by whether
 * the user is the current one, and finally passes the message to the view model.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.db.MessageItem;
import app.chat.viewmodel.AttachmentViewModel;
import app.core.TypefaceCache;
import app.util.AppUtils;

import com.stfalcon.chatkit.utils.DateFormatter;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.RoundedImageView;

import java.io.File;

import org.aaafoundation.fleet.R;

public class MessageMediaImageViewHolder extends MessageHolders.IncomingImageMessageViewHolder<MessageItem> {

    public AttachmentViewModel viewModel;
    public int imageSize;

    public MessageMediaImageViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Typeface typefaceRegular = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(typefaceRegular);
        final Picasso picasso;
        final Drawable placeholder;
        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        picasso = Picasso.with(activity);

        float density = activity.getResources().getDisplayMetrics().density;
        // The image is decoded at 300 dp square; at density 2.625 that is 787.5, rounded to 788
        // pixels.
        imageSize = Math.round(300 * density);
        // The light gray color resource serves as the drawable shown while each file loads.
        placeholder = ContextCompat.getDrawable(activity, R.color.light_gray);

        ViewModelProvider provider = new ViewModelProvider(activity);
        viewModel = provider.get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);

        // show the image file as a square crop once it is available
        AppUtils.observeWhileAttached(itemView, activity, viewModel.fileResult, new Observer<File>() {
            @Override
            public void onChanged(File file) {
                // Each new file starts a fresh request into the same image view, which replaces
                // any earlier request for that view, and centerCrop fills the square after the
                // resize.
                picasso.load(file)
                        .placeholder(placeholder)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .into(image);
            }
        });
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        boolean isOwn = message.getUser().me;

        // The time label is filled from the message's creation date using the TIME template.
        String timeText = DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME);
        time.setText(timeText);

        if (image != null && image instanceof RoundedImageView) {
            ((RoundedImageView) image).setCorners(R.dimen.message_bubble_corners_radius,
                    R.dimen.message_bubble_corners_radius,
                    isOwn ? 0 : R.dimen.message_bubble_corners_radius,
                    isOwn ? R.dimen.message_bubble_corners_radius : 0);
        }
        // The view model receives the message only after the view is styled; subclasses that
        // observe its user value depend on this call.
        viewModel.setUser(message);
    }
}
