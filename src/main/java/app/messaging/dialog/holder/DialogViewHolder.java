/*
 * Binds one row of the dialogs list, pairing the adapter's base views with a per-holder
 * DialogInfoViewModel. The constructor loads fonts and creates the view model keyed by the item
 * view's hash code. It then subscribes to the view model's members, title and latest-message
 * streams. onBind styles the text by unread count and pushes the dialog id, which drives those
 * subscriptions. Because the view model is stored in the activity under a per-view key, a recycled
 * holder keeps its view model and only switches dialog ids.
 */
package app.messaging.dialog.holder;

import android.graphics.Typeface;
import android.view.View;

import app.chat.db.DialogEntity;
import app.chat.db.UserEntity;
import app.chat.viewmodel.DialogInfoViewModel;
import app.core.TypefaceCache;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import com.talvolia.messaging.ui.view.AvatarView;

import org.aaafoundation.fleet.R;
import app.util.AppUtils;

public class DialogViewHolder extends DialogsListAdapter.DialogViewHolder<DialogEntity> {

    /**
     * Index of the only user in a one-user dialog.
     */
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

        // The item view's context must be a FragmentActivity; any other context throws ClassCastException here.
        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        ViewModelProvider provider = new ViewModelProvider(activity);
        // Keying by the item view's hash code gives each row view its own DialogInfoViewModel in
        // the activity's store; a plain get by class would give every row the same instance, and
        // rows would overwrite each other's dialog id.
        viewModel = provider.get(String.valueOf(itemView.hashCode()), DialogInfoViewModel.class);
        AppUtils.observeWhileAttached(itemView, activity, viewModel.dialogs, userEntities -> {
            if (userEntities == null) {
                return;
            }

            // In a two-user dialog the avatar shows the first user whose me flag is false; if both
            // are me, or that user has no initials, the placeholder is shown.
            if (userEntities.size() == 2) {
                UserEntity otherUser = null;
                for (UserEntity userEntity : userEntities) {
                    if (!userEntity.me) {
                        otherUser = userEntity;
                        break;
                    }
                }
                if (otherUser == null || AppUtils.isNullOrEmpty(otherUser.initials)) {
                    dialogAvatarView.showPlaceholder();
                } else {
                    dialogAvatarView.setAvatar(otherUser.initials, otherUser.avatarUrl, otherUser.online);
                }
            } else if (userEntities.size() == 1) {
                // A one-user dialog shows that single user, whether or not it is the current user.
                UserEntity otherUser = userEntities.get(ZERO);
                if (otherUser == null || AppUtils.isNullOrEmpty(otherUser.initials)) {
                    dialogAvatarView.showPlaceholder();
                } else {
                    dialogAvatarView.setAvatar(otherUser.initials, otherUser.avatarUrl, otherUser.online);
                }
            } else {
                // Lists with zero users or three or more users get the generic avatars placeholder
                // with an undefined status.
                dialogAvatarView.status = AvatarView.AvatarStatus.UNDEFINED;
                dialogAvatarView.setImageDrawable(
                        androidx.core.content.ContextCompat.getDrawable(dialogAvatarView.getContext(), R.drawable.ic_avatars_placeholder));
            }
        });
        AppUtils.observeWhileAttached(itemView, activity, viewModel.title, title -> {
            // The title is the joined member names, or the no-people string when
            // DialogInfoViewModel's join is empty.
            tvName.setText(title);
        });
        AppUtils.observeWhileAttached(itemView, activity, viewModel.otherUserInfo, messageItem -> {
            if (messageItem == null) {
                // INVISIBLE keeps the avatar's space in the layout, so rows with and without a
                // latest message keep the same alignment.
                lastMessageAvatarView.setVisibility(View.INVISIBLE);
            } else {
                lastMessageAvatarView.setVisibility(View.VISIBLE);

                if (!AppUtils.isNullOrEmpty(messageItem.getUser().initials)) {
                    // The avatar URL is passed as null, so the last-message avatar is drawn only
                    // from initials and online state.
                    lastMessageAvatarView.setAvatar(
                            messageItem.getUser().initials,
                            null,
                            messageItem.getUser().online);
                } else {
                    lastMessageAvatarView.showPlaceholder();
                }
            }
            tvLastMessage.setText(messageItem != null ? messageItem.message.text : "");
            // The date stays blank when there is no message or when no datesFormatter has been set
            // on this holder.
            tvDate.setText(messageItem != null && datesFormatter != null ? datesFormatter.format(messageItem.getCreatedAt()) : "");
        });
    }

    @Override
    public void onBind(DialogEntity dialog) {
        super.onBind(dialog);
        // The base adapter's avatar images are hidden because this holder draws avatars through
        // its own AvatarViews.
        ivAvatar.setVisibility(View.GONE);
        ivLastMessageUser.setVisibility(View.GONE);

        // A dialog with an unread count above zero gets bold name, date and last message, for
        // example 3 gives bold and 0 gives regular; the bubble always stays regular.
        tvName.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);
        tvDate.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);
        tvBubble.setTypeface(regularTypeface);
        tvLastMessage.setTypeface(dialog.unreadCount > 0 ? boldTypeface : regularTypeface);

        // Posting the id last drives every observer set up in the constructor for this dialog.
        viewModel.dialogIdInput.setValue(dialog.id);
    }
}
