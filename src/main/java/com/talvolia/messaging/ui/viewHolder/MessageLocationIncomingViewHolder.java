/*
 * Incoming location message row that adds a bold title, a regular description and the sender's
 * avatar to the map snapshot of its base class. The constructor binds the text views and
 * subscribes to the user value of a per-row AttachmentViewModel. onBind lets the base class
 * request the map first, then hands the message to the view model and shows or hides each text.
 * The avatar changes only through the observer.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.db.MessageEntity;
import app.chat.db.MessageItem;
import app.chat.db.UserEntity;
import app.chat.viewmodel.AttachmentViewModel;
import app.core.TypefaceCache;

import app.util.AppUtils;

import com.talvolia.messaging.ui.view.AvatarView;

import org.aaafoundation.fleet.R;

public class MessageLocationIncomingViewHolder extends MessageLocationViewHolder {

    public TextView titleView;
    public TextView descriptionView;
    public AttachmentViewModel viewModel;
    public AvatarView avatarView;

    public MessageLocationIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        // This cast needs the layout's avatar view to be an AvatarView; any other type throws
        // ClassCastException while the holder is built.
        avatarView = (AvatarView) userAvatar;
        Typeface typefaceRegular = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        Typeface typefaceBold = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");

        titleView = (TextView) itemView.findViewById(R.id.tv_main_title);
        titleView.setTypeface(typefaceBold);

        descriptionView = (TextView) itemView.findViewById(R.id.tv_main_description);
        descriptionView.setTypeface(typefaceRegular);

        // Casting the context requires the list to live in a FragmentActivity, which here scopes
        // the view model and the observer.
        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        ViewModelProvider provider = new ViewModelProvider(activity);
        // Using the item view's hash code as the key keeps one view model per row in the
        // activity's store, alive until the activity ends.
        viewModel = provider.get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        // The observer is tied to the activity's lifecycle while the item view is attached to a
        // window, is removed when it detaches, and redraws the avatar when the user value changes.
        AppUtils.observeWhileAttached(itemView, activity, viewModel.user, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                // A missing user leaves the avatar INVISIBLE so the layout does not shift; for a
                // bot the launcher icon replaces initials and no dot is drawn.
                if (userEntity != null) {
                    if (!userEntity.bot) {
                        avatarView.setAvatar(userEntity.initials, userEntity.avatarUrl, userEntity.online);
                    } else {
                        avatarView.setUserAvatarDrawable(R.drawable.ic_launcher_round);
                    }
                    avatarView.setVisibility(View.VISIBLE);
                } else {
                    avatarView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onBind(MessageItem messageItem) {
        super.onBind(messageItem);
        viewModel.setUser(messageItem);

        MessageEntity message = messageItem.message;
        String titleStr = message.title;
        String descrStr = message.description;

        // A null or empty value hides its view with GONE, so text from a previous message bound to
        // this recycled row never lingers.
        if (!AppUtils.isNullOrEmpty(titleStr)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(titleStr);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!AppUtils.isNullOrEmpty(descrStr)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(descrStr);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }
}
