package app.messaging.ui.adapter;

import b.u.b.h_2;

import app.chat.db.DialogEntity;

import java.util.List;

/**
 * Adapter for dialogs list
 */
public class ConversationsAdapter extends c.h.a.d.b_2 {
    public ConversationDiffCallback diffCallback = new ConversationDiffCallback();
    public ConversationsAdapter(int layoutId, Class<? extends c.h.a.d.b_2.a_2> holder, c.h.a.c.a_2 imageLoader) {
        super(layoutId, holder, imageLoader);
    }

    /**
     * Diff between two snapshots of the dialog list; both oldList and newList must be assigned
     * before the diff runs.
     */
    public static class ConversationDiffCallback extends h_2.b_2 {
        public List<DialogEntity> oldList;
        public List<DialogEntity> newList;

        @Override
        public boolean a(int oldItemPosition, int newItemPosition) {
            final DialogEntity oldConversation = oldList.get(oldItemPosition);
            final DialogEntity newConversation = newList.get(newItemPosition);

            return oldConversation.unreadCount == newConversation.unreadCount &&
                    oldConversation.lastMessageDate == newConversation.lastMessageDate;
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition) {
            final DialogEntity oldConversation = oldList.get(oldItemPosition);
            final DialogEntity newConversation = newList.get(newItemPosition);

            return oldConversation.id.equals(newConversation.id);
        }

        @Override
        public Object c(int oldItemPosition, int newItemPosition) {
            return null;
        }

        @Override
        public int d() {
            return newList.size();
        }

        @Override
        public int e() {
            return oldList.size();
        }
    }
}
