/*
 * Gives the chatkit dialogs adapter a reusable DiffUtil callback so a new dialog list can be
 * diffed against the current items. The caller must set oldList and newList on it before each
 * calculateDiff.
 */
package app.messaging.ui.adapter;

import androidx.recyclerview.widget.DiffUtil;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

import app.chat.db.DialogEntity;

import java.util.List;

/**
 * Adapter for dialogs list
 */
public class ConversationsAdapter extends DialogsListAdapter<DialogEntity> {
    public ConversationDiffCallback diffCallback = new ConversationDiffCallback();
    public ConversationsAdapter(int layoutId, Class<? extends DialogsListAdapter.BaseDialogViewHolder> holder, ImageLoader imageLoader) {
        super(layoutId, holder, imageLoader);
    }

    public static class ConversationDiffCallback extends DiffUtil.Callback {
        public List<DialogEntity> oldList;
        public List<DialogEntity> newList;

        /**
         * A row counts as changed only when its unread count or last message date differs, both
         * compared with ==; other fields such as the preview text are not compared.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            final DialogEntity oldConversation = oldList.get(oldItemPosition);
            final DialogEntity newConversation = newList.get(newItemPosition);

            return oldConversation.unreadCount == newConversation.unreadCount &&
                    oldConversation.lastMessageDate == newConversation.lastMessageDate;
        }

        /**
         * Rows are matched by id, so a reordered list produces moves rather than removals and
         * inserts.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            final DialogEntity oldConversation = oldList.get(oldItemPosition);
            final DialogEntity newConversation = newList.get(newItemPosition);

            return oldConversation.id.equals(newConversation.id);
        }

        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            // No payload, so a changed row is rebound in full.
            return null;
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }
    }
}
