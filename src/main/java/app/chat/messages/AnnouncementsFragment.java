package app.chat.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import b.p.d0;
import b.p.s;

import app.core.TypefaceCache;
import app.chat.db.MessageItem;
import app.chat.viewmodel.DialogDetailViewModel;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.view.AvatarView;

import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.aaafoundation.fleet.R;

public class AnnouncementsFragment extends BaseFragment {

    public TextView nameText;
    public TextView lastMessageText;
    public TextView dateText;
    public TextView unreadBadge;
    public Typeface regularTypeface;
    public Typeface boldTypeface;

    @Override
    public int getLayoutId() {
        // Reuses the dialog row layout so the announcements entry looks like a conversation row.
        return R.layout.item_custom_dialog;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {

        regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        boldTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf");

        AvatarView view = rootView.findViewById(R.id.dialogAvatarView);
        // Fails early if the layout has no avatar view.
        Objects.requireNonNull(view);
        view.avatarStatus = AvatarView.AvatarStatus.UNDEFINED;
        view.setImageDrawable(b.i.c.a_2.c(view.getContext(), R.drawable.ic_launcher_round));
        AvatarView imageView = rootView.findViewById(R.id.dialogLastMessageUserAvatarView);
        imageView.setVisibility(View.GONE);
        ImageView someImageView = rootView.findViewById(R.id.dialogAvatar);
        someImageView.setVisibility(View.GONE);
        nameText = rootView.findViewById(R.id.dialogName);
        dateText = rootView.findViewById(R.id.dialogDate);
        lastMessageText = rootView.findViewById(R.id.dialogLastMessage);
        // Its background must be a GradientDrawable, since it is cast and recoloured next.
        unreadBadge = rootView.findViewById(R.id.dialogUnreadBubble);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        nameText.setTextColor(b.i.c.a_2.b(requireContext(), R.color.dark_gray));
        nameText.setTypeface(regularTypeface);
        nameText.setText(getText(R.string.NewsAndAlerts));
        lastMessageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        lastMessageText.setTextColor(b.i.c.a_2.b(requireContext(), R.color.warm_grey));
        lastMessageText.setTypeface(regularTypeface);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        dateText.setTextColor(b.i.c.a_2.b(requireContext(), R.color.warm_grey_two));
        dateText.setTypeface(regularTypeface);
        ((GradientDrawable)unreadBadge.getBackground()).setColor(b.i.c.a_2.b(requireContext(), R.color.red));
        unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        unreadBadge.setTextColor(b.i.c.a_2.b(requireContext(), R.color.white));
        unreadBadge.setTypeface(regularTypeface);
        // Hidden with INVISIBLE rather than GONE, so it keeps its layout space and the row does
        // not shift when it appears.
        unreadBadge.setVisibility(View.INVISIBLE);
        // Same date rules as the conversations list: time for today, the word for yesterday,
        // otherwise a day-month format.
        final c.h.a.f.a_2 dateFormatter = new c.h.a.f.a_2() {
            @Override
            public String a(Date date) {
                Date now = Calendar.getInstance().getTime();
                if (c.h.a.a_2.d(date, now)) {
                    return c.h.a.a_2.b(date, c.h.a.f.b_2.TIME);
                }
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, -1);
                Date yesterday = calendar.getTime();
                if (c.h.a.a_2.d(date, yesterday)) {
                    return getString(R.string.yesterday);
                }
                if (c.h.a.a_2.c(date)) {
                    return c.h.a.a_2.b(date, c.h.a.f.b_2.STRING_DAY_MONTH);
                } else {
                    return c.h.a.a_2.b(date, c.h.a.f.b_2.STRING_DAY_MONTH_YEAR);
                }
            }
        };

        DialogDetailViewModel viewModel = new d0(this).a(DialogDetailViewModel.class);
        viewModel.unreadCount.f(this, new s<Integer>() {
            @Override
            public void onChanged(Integer value) {

                // A missing count is treated as zero, meaning nothing unread.
                int unreadCount = value == null ? 0 : value;
                unreadBadge.setText(String.valueOf(unreadCount));

                // Unread announcements switch all three labels to bold and show the badge; zero
                // restores regular text.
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
        viewModel.lastMessage.f(this, new s<MessageItem>() {
            @Override
            public void onChanged(MessageItem item) {
                // A null item leaves the previous text and date in place.
                if (item == null) {
                    return;
                }
                lastMessageText.setText(item.announcement.text);
                dateText.setText(dateFormatter.a(item.getDate()));
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Opened with SHOW_TABS set to false.
                activity.startActivity(new Intent(activity, AnnouncementsListActivity.class)
                        .putExtra("SHOW_TABS", false));
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }
        });

    }
}
