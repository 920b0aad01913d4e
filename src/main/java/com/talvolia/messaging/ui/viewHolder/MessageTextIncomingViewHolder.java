/*
 * Incoming text holder that shows either the standard bubble or a title-and-description panel,
 * together with the sender's avatar. Each holder gets its own AttachmentViewModel from the hosting
 * activity, keyed by the item view's hash code. The constructor subscribes to that model's user
 * data. Each onBind passes the message to the model and chooses between bubble and panel based on
 * the message title.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.db.MessageItem;
import app.chat.db.UserEntity;
import app.chat.viewmodel.AttachmentViewModel;
import app.core.TypefaceCache;
import app.util.AppUtils;

import com.talvolia.messaging.ui.view.AvatarView;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.aaafoundation.fleet.R;

/**
 * Applies the Lato fonts to the message views and shows the sender's avatar.
 */
public class MessageTextIncomingViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public AvatarView avatarView;
    public TextView titleView;
    public TextView descriptionView;
    public LinearLayout extraLayout;
    public AttachmentViewModel viewModel;

    public MessageTextIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        // The layout must use an AvatarView for the library's avatar view, or this cast throws
        // ClassCastException during construction.
        avatarView = (AvatarView) this.userAvatar;
        Typeface regularTypeface = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        Typeface boldTypeface = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
        this.time.setTypeface(regularTypeface);

        extraLayout = itemView.findViewById(R.id.extra_layout);

        titleView = itemView.findViewById(R.id.message_title);
        titleView.setTypeface(boldTypeface);
        descriptionView = itemView.findViewById(R.id.message_description);
        descriptionView.setTypeface(regularTypeface);

        // The item view's context must be a FragmentActivity or this cast fails. The view model is
        // scoped to the activity, so it outlives individual binds and is reused for every message
        // this holder shows.
        FragmentActivity activity = (FragmentActivity) itemView.getContext();
        ViewModelProvider viewModelProvider = new ViewModelProvider(activity);
        // Keying by the view's hash code gives each holder its own instance rather than one
        // instance shared across the activity.
        String key = String.valueOf(itemView.hashCode());
        viewModel = viewModelProvider.get(key, AttachmentViewModel.class);


        // The observer is tied to the activity's lifecycle while the item view is attached to a
        // window, and is removed when the item view detaches.
        AppUtils.observeWhileAttached(itemView, activity, viewModel.user, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                // Without a user the avatar is hidden
                if (userEntity != null) {
                    // Bots get the launcher icon instead of initials and a photo.
                    if (!userEntity.bot) {
                        avatarView.setAvatar(
                                userEntity.initials,
                                userEntity.avatarUrl,
                                userEntity.online
                        );
                    } else {
                        avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
                    }
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the avatar's space, so the layout stays the
                    // same whether or not a user is known.
                    avatarView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onBind(MessageItem t) {
        super.onBind(t);

        // The avatar is not set here. It changes only when viewModel.user emits to the observer
        // registered in the constructor.
        viewModel.setUser(t);

        // A non-null title switches to the title/description layout and hides bubble. Without a title,
        // bubble is shown and the extra layout is hidden.
        String title = t.message.title;
        if (title != null) {
            titleView.setText(title);
            String description = t.message.description;
            // With a title but no description, the plain message text fills the description slot.
            if (description != null) {
                descriptionView.setText(description);
            } else {
                descriptionView.setText(t.message.text);
            }
            extraLayout.setVisibility(View.VISIBLE);
            this.bubble.setVisibility(View.GONE);
        } else {
            extraLayout.setVisibility(View.GONE);
            this.bubble.setVisibility(View.VISIBLE);
        }
    }
}
