/*
 * Shows selectable users in a RecyclerView and tracks the checked ones by id. Selection lives in
 * selectedIds, not in the rows, so each bind rechecks a recycled holder from the set. Row taps and
 * checkbox changes go through UserItemClickListener and UserCheckListener, which update the set
 * and call the SelectionListener. getSelectedUsers then rebuilds the chosen entities in list
 * order.
 */
package app.messaging.ui.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import app.core.TypefaceCache;
import app.chat.db.UserEntity;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import com.talvolia.messaging.ui.view.AvatarView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.aaafoundation.fleet.R;

public class UserSelectAdapter extends ListAdapter<UserEntity, RecyclerView.ViewHolder> {

    /**
     * Ids remain in the set when their users drop out of a later list; getSelectedUsers returns
     * only users still listed.
     */
    public HashSet<String> selectedIds = new HashSet<>();
    public SelectionListener listener;

    public interface SelectionListener {
        // Called after a user has been checked or unchecked
        void onSelectionChanged();
    }

    /**
     * Walks the current list, not the set, so the result follows list order and skips ids no
     * longer listed; with nothing selected it returns an empty list.
     */
    public List<UserEntity> getSelectedUsers() {
        ArrayList<UserEntity> list = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            UserEntity entity = (UserEntity) getItem(i);
            if (selectedIds.contains(entity.id)) {
                list.add(entity);
            }
        }
        return list;
    }

    public UserSelectAdapter() {
        super(DIFF_CALLBACK);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.messaging_user_item, null);

        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UserViewHolder userViewHolder = ((UserViewHolder) holder);
        // The item is assigned before setChecked so the check listener acts on this row's id if
        // the state changes.
        userViewHolder.item = (UserEntity) getItem(position);
        userViewHolder.avatarView.setAvatar(userViewHolder.item.initials, userViewHolder.item.avatarUrl, userViewHolder.item.online);
        userViewHolder.nameText.setText(userViewHolder.item.getDisplayName());
        // The checked state comes from the set, so a recycled holder never keeps the previous
        // user's check.
        userViewHolder.checkBox.setChecked(selectedIds.contains(userViewHolder.item.id));
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        public AvatarView avatarView;
        public TextView nameText;
        public CheckBox checkBox;
        public UserEntity item;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.avatar_view);
            nameText = itemView.findViewById(R.id.name_text_iew);
            checkBox = itemView.findViewById(R.id.check_box);
            ((ThemeManager)ServiceFactory.getInstance(itemView.getContext()).getService(29)).styleCheckBox(checkBox);
            Typeface typeface = TypefaceCache.loadTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
            nameText.setTypeface(typeface);
            // Both listeners keep this holder and read its current item at event time, so they
            // stay correct across rebinds.
            itemView.setOnClickListener(new UserItemClickListener(this, UserSelectAdapter.this));
            checkBox.setOnCheckedChangeListener(new UserCheckListener(this, UserSelectAdapter.this));
        }
    }



    /**
     * Rows match by id; contents match when display names are equal, two nulls counting as equal,
     * and the online flags agree. A change to only the avatar or initials therefore does not
     * rebind the row.
     */
    public static final DiffUtil.ItemCallback<UserEntity> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<UserEntity>() {
                @Override
                public boolean areItemsTheSame(UserEntity oldItem, UserEntity newItem) {
                    return oldItem.id.equals(newItem.id);
                }

                @Override
                public boolean areContentsTheSame(UserEntity oldItem, UserEntity newItem) {
                    String oldName = oldItem.getDisplayName();
                    String newName = newItem.getDisplayName();
                    boolean equals = oldName != null && oldName.equals(newName) || oldName == null && newName == null;
                    return equals && oldItem.online == newItem.online;
                }
            };
}
