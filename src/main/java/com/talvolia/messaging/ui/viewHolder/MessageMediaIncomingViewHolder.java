/*
 * Incoming media message row that adds the sender's avatar to the base media row. Its own
 * AttachmentViewModel, keyed by the item view, carries the user. onBind lets the base class bind
 * first and then hands over the message, and the observer set up in the constructor updates the
 * avatar.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.db.MessageItem;
import app.chat.db.UserEntity;
import app.chat.viewmodel.AttachmentViewModel;
import app.util.AppUtils;

import com.talvolia.messaging.ui.view.AvatarView;

import org.aaafoundation.fleet.R;

public class MessageMediaIncomingViewHolder extends MessageMediaViewHolder {

    public AttachmentViewModel viewModel;
    public AvatarView avatarView;

    public MessageMediaIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        // The layout's avatar view must be an AvatarView, otherwise this cast throws
        // ClassCastException when the holder is created.
        avatarView = (AvatarView) userAvatar;

        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        ViewModelProvider provider2 = new ViewModelProvider(activity);
        viewModel = provider2.get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        AppUtils.observeWhileAttached(itemView, activity, viewModel.user, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                // No user means the avatar goes INVISIBLE but keeps its space; a bot is shown with
                // the launcher icon and no dot.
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
    public void onBind(MessageItem message) {
        super.onBind(message);
        viewModel.setUser(message);
    }
}
