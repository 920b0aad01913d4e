package app.messaging.dialog.holder;

import android.graphics.Typeface;
import android.view.View;

import app.chat.db.DialogEntity;
import app.chat.db.UserEntity;
import app.chat.viewmodel.DialogInfoViewModel;
import app.core.TypefaceCache;

import b.m.b.d_2;
import b.p.d0;

import c.h.a.d.b_2.b_3;

import com.talvolia.messaging.ui.view.AvatarView;

import org.aaafoundation.fleet.R;

/**
 * Row holder for one dialog. Each holder has its own DialogInfoViewModel, and binding a row only
 * posts the dialog id to it.
 */
public class DialogViewHolder extends b_3<DialogEntity> {

    public static final int ZERO = 0;

    public Typeface regularTypeface;
    public Typeface boldTypeface;

    public AvatarView dialogAvatarView;
    public AvatarView lastMessageAvatarView;
    public DialogInfoViewModel viewModel;

    public DialogViewHolder(View itemView) {
        super(itemView);

        if (regularTypeface == null) {
            regularTypeface = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        }
        if (boldTypeface == null) {
            boldTypeface = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Bold.ttf");
        }

        dialogAvatarView = itemView.findViewById(R.id.dialogAvatarView);
        lastMessageAvatarView = itemView.findViewById(R.id.dialogLastMessageUserAvatarView);

        // The item view's context must be a d_2; any other context throws ClassCastException here.
        d_2 activity = (d_2) itemView.getContext();

        d0 provider = new d0(activity);
        // Keyed by the item view's hash code, so two holders do not ask for the same key.
        viewModel = provider.b(String.valueOf(itemView.hashCode()), DialogInfoViewModel.class);
        viewModel.dialogs.f(activity, userEntities -> {
            if (userEntities == null) {
                return;
            }

            // With two users, the avatar shows the first user whose isMe is false. If both are
            // marked isMe, otherUser stays null and the placeholder is shown.
            if (userEntities.size() == 2) {
                UserEntity otherUser = null;
                for (UserEntity userEntity : userEntities) {
                    if (!userEntity.isMe) {
                        otherUser = userEntity;
                        break;
                    }
                }
                if (otherUser == null || b.z.g_2.Y(otherUser.initials)) {
                    dialogAvatarView.showPlaceholder();
                } else {
                    dialogAvatarView.setAvatar(otherUser.initials, otherUser.avatarUrl, otherUser.online);
                }
            } else if (userEntities.size() == 1) {
                UserEntity otherUser = userEntities.get(ZERO);
                if (otherUser == null || b.z.g_2.Y(otherUser.initials)) {
                    dialogAvatarView.showPlaceholder();
                } else {
                    dialogAvatarView.setAvatar(otherUser.initials, otherUser.avatarUrl, otherUser.online);
                }
            } else {
                dialogAvatarView.avatarType = AvatarView.AvatarType.UNDEFINED;
                dialogAvatarView.setImageDrawable(
                        b.i.c.a_2.c(dialogAvatarView.getContext(), R.drawable.ic_avatars_placeholder));
            }
        });
        viewModel.title.f(activity, title -> {
            j.setText(title);
        });
        viewModel.otherUserInfo.f(activity, messageItem -> {
            if (messageItem == null) {
                // INVISIBLE rather than GONE, so the row layout keeps the avatar's space.
                lastMessageAvatarView.setVisibility(View.INVISIBLE);
            } else {
                lastMessageAvatarView.setVisibility(View.VISIBLE);

                if (!b.z.g_2.Y(messageItem.getUser().initials)) {
                    lastMessageAvatarView.setAvatar(
                            messageItem.getUser().initials,
                            null,
                            messageItem.getUser().online);
                } else {
                    lastMessageAvatarView.showPlaceholder();
                }
            }
            // Runs in both branches, so a recycled row never keeps the text of its previous
            // dialog.
            n.setText(messageItem != null ? messageItem.message.text : "");
            k.setText(messageItem != null && f != null ? f.a(messageItem.getDate()) : "");
        });
    }

    @Override
    public void b(DialogEntity dialog) {
        super.b(dialog);
        l.setVisibility(View.GONE);
        m.setVisibility(View.GONE);

        // Any unread count above zero makes these texts bold; zero or less uses regular.
        j.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);
        k.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);
        o.setTypeface(regularTypeface);
        n.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);

        // Posting the id last drives every observer registered in the constructor for this dialog.
        viewModel.dialogIdInput.k(dialog.id);
    }
}
