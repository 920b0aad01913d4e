/*
 * Shows the user's conversation list or, when there are none, an empty-state panel with the theme
 * logo, a message and a tappable phrase that opens the fleets screen. A chatkit DialogsList is
 * backed by a ConversationsAdapter that loads avatars through Picasso and labels dates relative to
 * today. A DialogListViewModel drives it: each dialogs emission is diffed against the adapter's
 * current items and dispatched as per-row updates, and each hasDialogs emission toggles between
 * the list and the empty panel. Tapping a dialog opens its message list.
 */
package app.chat.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.core.TypefaceCache;
import app.chat.db.DialogEntity;
import app.messaging.ui.adapter.ConversationsAdapter;
import app.messaging.dialog.holder.DialogViewHolder;
import app.chat.viewmodel.DialogListViewModel;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.ui.BaseFragment;

import com.talvolia.activities.FleetsActivity;
import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.aaafoundation.fleet.R;

/**
 * Dialogs list screen fragment.
 */
public class ConversationsListFragment extends BaseFragment implements
        DialogsListAdapter.OnDialogClickListener<DialogEntity>,
        DialogsListAdapter.OnDialogLongClickListener<DialogEntity>{

    /**
     * Kept in fields so the anonymous observers and callbacks below reach the same views, adapter
     * and ViewModel after initViews returns.
     */
    public DialogsList dialogsList;
    public ConversationsAdapter adapter;
    public LinearLayout noConversationLayout;
    public DialogListViewModel viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversations_list;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {
        // The ThemeManager is fetched from the service factory by numeric key and supplies the
        // empty-state logo.
        ThemeManager themeManager = (ThemeManager)serviceFactory.getService(29);

        noConversationLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout_no_conversation);
        ImageView imageView = ((ImageView) rootView.findViewById(R.id.image_view_no_conversation));
        imageView.setImageDrawable(themeManager.logoDrawable);

        Typeface regularTypeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView noConversationTextView = rootView.findViewById(R.id.text_view_no_conversation);
        noConversationTextView.setTypeface(regularTypeface);
        noConversationTextView.setText(getResources().getString(R.string.no_conversations));

        TextView noTeamTextView = rootView.findViewById(R.id.text_view_no_team);
        noTeamTextView.setTypeface(regularTypeface);
        // Every case-insensitive occurrence of the activation-code phrase inside this text becomes
        // a link.
        final String text = getResources().getString(R.string.fleet_contact_your_captain);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // The phrase string is used as a regex pattern, so characters such as a dot or a
        // parenthesis in its translation act as pattern syntax.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.fleet_enter_activation_code), Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(text);
        // One span instance is set on every match; a tap starts the fleets activity with the slide
        // animation.
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                Intent preLaunch = new Intent(activity, FleetsActivity.class);
                startActivity(preLaunch);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
            }

            @Override
            public void updateDrawState(TextPaint textView) {
                Context context = getContext();
                // Without a context the paint keeps its defaults, so the link is drawn without the
                // blue underline while detached.
                if (context == null) {
                    return;
                }
                textView.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.blue));
                textView.setUnderlineText(true);
            }
        };
        // With no match the text stays plain and nothing is tappable; exclusive bounds keep text
        // inserted next to a match outside the link.
        while (m.find()) {
            sb.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        noTeamTextView.setText(sb);
        // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it the
        // link would not react.
        noTeamTextView.setMovementMethod(LinkMovementMethod.getInstance());

        dialogsList = rootView.findViewById(R.id.dialogsList);
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {
                // Each avatar URL is loaded by Picasso into the given view; the payload is not
                // used.
                Picasso.with(getContext()).load(url).into(imageView);
            }
        };
        adapter = new ConversationsAdapter(R.layout.item_custom_dialog,
                DialogViewHolder.class, imageLoader);
        adapter.setOnDialogClickListener(this);
        // Same rule as the announcements row: time for today, the yesterday string for the
        // previous day, day and month within the current year, and day, month and year for
        // anything older, such as a date from last December.
        adapter.setDatesFormatter(new DateFormatter.Formatter() {
            @Override
            public String format(Date date) {

                Date now = Calendar.getInstance().getTime();

                if (DateFormatter.isSameDay(date, now)) {
                    return DateFormatter.format(date, DateFormatter.Template.TIME);
                }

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
        });
        dialogsList.setAdapter(adapter);
        viewModel = new ViewModelProvider(this).get(DialogListViewModel.class);
        // A raw Observer is used, so the value is cast to the dialog list here.
        viewModel.dialogs.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                List<DialogEntity> dialogs = (List<DialogEntity>)value;
                // A null emission leaves the current items on screen.
                if (dialogs != null) {
                    ConversationsAdapter adapter2 = adapter;
                    // The shared diff callback must point at the current items as old and the
                    // emission as new before calculateDiff reads their sizes and elements.
                    ConversationsAdapter.ConversationDiffCallback diff = adapter2.diffCallback;
                    diff.oldList = adapter2.items;
                    diff.newList = dialogs;
                    androidx.recyclerview.widget.DiffUtil.DiffResult result = androidx.recyclerview.widget.DiffUtil.calculateDiff(diff);
                    // Items are replaced before dispatch, since the update callback makes the list
                    // read the new data at the reported positions.
                    adapter2.items = dialogs;
                    result.dispatchUpdatesTo(new androidx.recyclerview.widget.AdapterListUpdateCallback(adapter2));
                }
            }
        });
        viewModel.hasDialogs.observe(this, new Observer() {
            @Override
            public void onChanged(Object value) {
                Boolean hasDialogs = (Boolean)value;
                // True shows the list and hides the empty panel; false does the reverse.
                if (hasDialogs) {
                    noConversationLayout.setVisibility(View.GONE);
                    dialogsList.setVisibility(View.VISIBLE);
                } else {
                    noConversationLayout.setVisibility(View.VISIBLE);
                    dialogsList.setVisibility(View.GONE);
                }
            }
        });
        // Both start hidden; the hasDialogs observer decides which one becomes visible.
        noConversationLayout.setVisibility(View.GONE);
        dialogsList.setVisibility(View.GONE);
    }

    /**
     * Opens the conversation of the tapped dialog.
     */
    @Override
    public void onDialogClick(DialogEntity dialog) {
        // Ignored once detached; otherwise the dialog id travels as DIALOG_ID to the message list.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, MessagesListActivity.class).putExtra("DIALOG_ID", dialog.id));
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onDialogLongClick(DialogEntity dialog) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
