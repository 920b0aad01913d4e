/*
 * Stand-in for the chatkit library (com.stfalcon.chatkit), which no registry serves. Own code
 * written from the app's calls.
 */
package com.stfalcon.chatkit.dialogs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows dialogs, one row each, inflated from the given layout and bound by the given holder
 * class, which has a (View) constructor.
 */
public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    public interface OnDialogClickListener<DIALOG extends IDialog> {

        void onDialogClick(DIALOG dialog);
    }

    /**
     * The adapter has no setter for this listener, so long taps on a row are never reported,
     * unlike the chatkit library, whose adapter offers setOnDialogLongClickListener.
     */
    public interface OnDialogLongClickListener<DIALOG extends IDialog> {

        void onDialogLongClick(DIALOG dialog);
    }

    /** The rows shown, in order; who changes it tells the adapter. */
    public List<DIALOG> items = new ArrayList<>();

    private final int itemLayoutId;
    private final Class<? extends BaseDialogViewHolder> holderClass;
    private final ImageLoader imageLoader;
    private OnDialogClickListener<DIALOG> onDialogClickListener;
    private DateFormatter.Formatter datesFormatter;

    public DialogsListAdapter(int itemLayoutId, Class<? extends BaseDialogViewHolder> holderClass, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.holderClass = holderClass;
        this.imageLoader = imageLoader;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setDatesFormatter(DateFormatter.Formatter datesFormatter) {
        this.datesFormatter = datesFormatter;
    }

    @Override
    public BaseDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        try {
            Constructor<? extends BaseDialogViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        holder.imageLoader = imageLoader;
        holder.onDialogClickListener = onDialogClickListener;
        if (holder instanceof DialogViewHolder) {
            ((DialogViewHolder) holder).datesFormatter = datesFormatter;
        }
        holder.onBind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The view of an id named in the app's resources, or null when the layout lacks it. */
    static <T extends View> T find(View root, String name) {
        // Ids are looked up by name in the app's package, so the app's row layout must declare
        // them; the library's holder refers to its own resource ids instead.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        return id == 0 ? null : root.<T>findViewById(id);
    }

    public abstract static class BaseDialogViewHolder<DIALOG extends IDialog> extends RecyclerView.ViewHolder {

        protected ImageLoader imageLoader;
        protected OnDialogClickListener<DIALOG> onDialogClickListener;

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void onBind(DIALOG dialog);
    }

    /**
     * Binds the row views of the layout (ids dialogName, dialogDate, dialogAvatar,
     * dialogLastMessageUserAvatar, dialogLastMessage, dialogUnreadBubble) and reports taps.
     */
    public static class DialogViewHolder<DIALOG extends IDialog> extends BaseDialogViewHolder<DIALOG> {

        protected DateFormatter.Formatter datesFormatter;
        protected TextView tvName;
        protected TextView tvDate;
        protected ImageView ivAvatar;
        protected ImageView ivLastMessageUser;
        protected TextView tvLastMessage;
        protected TextView tvBubble;

        public DialogViewHolder(View itemView) {
            super(itemView);
            tvName = find(itemView, "dialogName");
            tvDate = find(itemView, "dialogDate");
            ivAvatar = find(itemView, "dialogAvatar");
            ivLastMessageUser = find(itemView, "dialogLastMessageUserAvatar");
            tvLastMessage = find(itemView, "dialogLastMessage");
            tvBubble = find(itemView, "dialogUnreadBubble");
        }

        @Override
        public void onBind(final DIALOG dialog) {
            if (tvName != null) {
                tvName.setText(dialog.getDialogName());
            }
            if (imageLoader != null && ivAvatar != null && dialog.getDialogPhoto() != null) {
                imageLoader.loadImage(ivAvatar, dialog.getDialogPhoto(), null);
            }
            IMessage lastMessage = dialog.getLastMessage();
            if (lastMessage != null) {
                if (tvLastMessage != null) {
                    tvLastMessage.setText(lastMessage.getText());
                }
                if (tvDate != null) {
                    tvDate.setText(datesFormatter != null ? datesFormatter.format(lastMessage.getCreatedAt())
                            : DateFormatter.format(lastMessage.getCreatedAt(), DateFormatter.Template.TIME));
                }
                if (imageLoader != null && ivLastMessageUser != null && lastMessage.getUser() != null
                        && lastMessage.getUser().getAvatar() != null) {
                    imageLoader.loadImage(ivLastMessageUser, lastMessage.getUser().getAvatar(), null);
                }
            }
            if (tvBubble != null) {
                tvBubble.setText(String.valueOf(dialog.getUnreadCount()));
                tvBubble.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            }
            // Only a tap is wired here; the library's holder also sets a long-click handler on the
            // row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDialogClickListener != null) {
                        onDialogClickListener.onDialogClick(dialog);
                    }
                }
            });
        }
    }
}
