/*
 * Renders a single news-and-alerts row that reuses the dialog list item layout, hiding the
 * per-user avatars and showing the app icon, a fixed title, the latest message preview and its
 * date. initViews finds and styles every view first, then subscribes to a DialogDetailViewModel.
 * The unread count switches the row between regular and bold text and shows or hides the red
 * badge. The other-user item fills the preview and a relative date label. Tapping anywhere on the
 * row opens the announcements list without tabs.
 */
package app.chat.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.core.TypefaceCache;
import app.chat.db.MessageItem;
import app.chat.viewmodel.DialogDetailViewModel;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.view.AvatarView;

import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.aaafoundation.fleet.R;

public class AnnouncementsFragment extends BaseFragment {

    /**
     * Row views and fonts are kept in fields so the LiveData observers below can restyle them
     * after initViews has returned.
     */
    public TextView nameText;
    public TextView lastMessageText;
    public TextView dateText;
    public TextView unreadBadge;
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    @Override
    public int getLayoutId() {
        return R.layout.item_custom_dialog;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {

        // Both fonts are loaded up front because the unread observer swaps between them on every
        // count change.
        regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        AvatarView view = rootView.findViewById(R.id.dialogAvatarView);
        // Throws a NullPointerException at once if the layout lacks the main avatar view, before
        // its status is written.
        Objects.requireNonNull(view);
        view.status = AvatarView.AvatarStatus.UNDEFINED;
        view.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(view.getContext(), R.drawable.ic_launcher_round));
        AvatarView imageView = rootView.findViewById(R.id.dialogLastMessageUserAvatarView);
        imageView.setVisibility(View.GONE);
        ImageView someImageView = rootView.findViewById(R.id.dialogAvatar);
        someImageView.setVisibility(View.GONE);
        nameText = rootView.findViewById(R.id.dialogName);
        dateText = rootView.findViewById(R.id.dialogDate);
        lastMessageText = rootView.findViewById(R.id.dialogLastMessage);
        unreadBadge = rootView.findViewById(R.id.dialogUnreadBubble);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_gray));
        nameText.setTypeface(regularTypeface);
        nameText.setText(getText(R.string.NewsAndAlerts));
        lastMessageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        lastMessageText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.warm_grey));
        lastMessageText.setTypeface(regularTypeface);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.warm_grey_two));
        dateText.setTypeface(regularTypeface);
        ((GradientDrawable)unreadBadge.getBackground()).setColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.red));
        unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        unreadBadge.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.white));
        unreadBadge.setTypeface(regularTypeface);
        // The badge starts hidden so nothing shows until the first unread count arrives.
        unreadBadge.setVisibility(View.INVISIBLE);
        // Picks the shortest label by age: the same calendar day gives the time, the previous day
        // gives the localized yesterday string, an earlier day this year gives day and month, and
        // anything older adds the year. If today is 10 March, a date on 9 March returns the
        // yesterday string and 2 March returns a day-month label.
        final DateFormatter.Formatter dateFormatter = new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {
                Date now = Calendar.getInstance().getTime();
                if (DateFormatter.isSameDay(date, now)) {
                    return DateFormatter.format(date, DateFormatter.Template.TIME);
                }
                // A fresh Calendar is taken for yesterday on every call, so labels stay correct
                // when the row outlives midnight.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                Date yesterday = calendar.getTime();
                if (DateFormatter.isSameDay(date, yesterday)) {
                    return getString(R.string.yesterday);
                }
                if (DateFormatter.isCurrentYear(date)) {
                    return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
                } else {
                    return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
                }
            }
        };

        // The ViewModel is scoped to this fragment, and both observers below use the fragment as
        // lifecycle owner, so updates stop when it is destroyed.
        DialogDetailViewModel viewModel = new ViewModelProvider(this).get(DialogDetailViewModel.class);
        viewModel.unreadCount.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {

                // A null value counts as zero, so the badge text reads 0 and the row falls back to
                // the regular style.
                int unreadCount = value == null ? 0 : value;
                unreadBadge.setText(String.valueOf(unreadCount));

                // At zero the badge is INVISIBLE rather than GONE, so it keeps its space in the
                // row; any positive count bolds all three texts and shows the badge.
                if (unreadCount == 0) {
                    nameText.setTypeface(regularTypeface);
                    lastMessageText.setTypeface(regularTypeface);
                    dateText.setTypeface(regularTypeface);
                    unreadBadge.setVisibility(View.INVISIBLE);
                } else {
                    nameText.setTypeface(boldTypeface);
                    lastMessageText.setTypeface(boldTypeface);
                    dateText.setTypeface(boldTypeface);
                    unreadBadge.setVisibility(View.VISIBLE);
                }
            }
        });
        viewModel.otherUser.observe(this, new Observer<MessageItem>() {
            @Override
            public void onChanged(MessageItem item) {
                // Nothing is cleared on null, so the previous preview and date stay on screen.
                if (item == null) {
                    return;
                }
                lastMessageText.setText(item.message.text);
                // The label is recomputed from the message creation time on each emission through
                // the formatter above.
                dateText.setText(dateFormatter.format(item.getCreatedAt()));
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity returns null once the fragment is detached, so the tap is ignored
                // then.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The slide animation is applied right after startActivity, the point at which
                // overridePendingTransition takes effect.
                activity.startActivity(new Intent(activity, AnnouncementsListActivity.class)
                        .putExtra("SHOW_TABS", false));
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

    }
}
