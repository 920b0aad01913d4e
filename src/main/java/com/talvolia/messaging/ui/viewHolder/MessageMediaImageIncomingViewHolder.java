/*
 * Incoming image message row that adds the sender's avatar to the base image row. The avatar is
 * driven by the user value of the same view model the base class binds, so the base onBind is all
 * this holder needs.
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

public class MessageMediaImageIncomingViewHolder extends MessageMediaImageViewHolder {

    public AttachmentViewModel viewModel2;
    public AvatarView avatarView;

    public MessageMediaImageIncomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        avatarView = (AvatarView) userAvatar;

        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        ViewModelProvider provider2 = new ViewModelProvider(activity);
        // The same key and class make the provider return the instance the base constructor
        // already created, so this observer sees the user that the base class sets.
        viewModel2 = provider2.get(String.valueOf(itemView.hashCode()), AttachmentViewModel.class);
        AppUtils.observeWhileAttached(itemView, activity, viewModel2.user, new Observer<UserEntity>() {
            @Override
            public void onChanged(UserEntity userEntity) {
                // A null user hides the avatar but keeps its space; bots get the launcher icon
                // with no status dot.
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

    // the base class already passes the message to the view model shared under the same key
    @Override
    public void onBind(MessageItem messageItem) {
        super.onBind(messageItem);
    }
}
