/*
 * Hosts a chat dialog's message list, input bar and status line. initViews reads the dialog id
 * from the arguments and registers view holders for five custom content types. It then wires
 * ChatViewModel LiveData: the first batch of latest messages fills the list once and fixes the
 * loaded time range, and later newer and older batches extend the list at the start and the end
 * and move the range edges. Text sends, typing signals and history paging go to the view model.
 * Attachments go through AttachmentMenu and AttachmentHandler, and upload progress is shown from
 * the dialogProfile state.
 */
package app.chat.messages;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.attachment.AttachmentMenu;
import app.cache.CacheItemState;
import app.chat.db.MessageItem;
import app.chat.viewmodel.ChatViewModel;
import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import com.talvolia.messaging.ui.viewHolder.MessageFilesIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageFilesOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLinkOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageLocationOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaImageOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageMediaOutcomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextIncomingViewHolder;
import com.talvolia.messaging.ui.viewHolder.MessageTextOutcomingViewHolder;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.List;

import org.aaafoundation.fleet.R;
import app.util.AppUtils;

public class MessagesFragment
        extends BaseFragment
        implements MessagesListAdapter.OnMessageLongClickListener<MessageItem>,
        MessagesListAdapter.OnLoadMoreListener,
        MessageInput.InputListener,
        MessageInput.TypingListener,
        MessageInput.AttachmentsListener,
        MessageHolders.ContentChecker<MessageItem> {
    public MessageInput input;
    public RelativeLayout infoLayout;
    public TextView infoText;
    public ProgressBar uploadProgress;

    /**
     * This is read from the DIALOG_ID argument. It stays null when the fragment has no arguments,
     * and it is what onPause and onResume pass to markChannelRead.
     */
    public String dialogId = null;
    /**
     * title holds the latest typing text and defaultTitle the latest online status. The info line
     * shows title with the message icon, and falls back to defaultTitle without an icon whenever
     * title is null or empty.
     */
    public String title = null;
    public String defaultTitle = null;
    public boolean isAnnouncement = false;

    public ImageButton attachmentButton;
    public AttachmentMenu attachmentHelper;

    public ChatViewModel viewModel;
    public MessagesListAdapter<MessageItem> messagesAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_messages_list;
    }

    @Override
    public void initViews(ServiceFactory serviceFactory, View view) {
        Bundle bundle = getArguments();
        // Without arguments initViews stops here, leaving the adapter, view model and attachment
        // menu unset.
        if (bundle == null) return;

        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        dialogId = bundle.getString("DIALOG_ID");
        boolean announcement = bundle.getBoolean("IS_ANNOUNCEMENT", false);

        // Bubble images are loaded with Picasso using the activity. A load requested after the
        // fragment has detached is skipped.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url, Object payload) {

                FragmentActivity activity = getActivity();
                if (activity == null) return;

                Picasso.with(activity).load(url).into(imageView);
            }
        };

        //UI view
        infoLayout = (RelativeLayout)view.findViewById(R.id.rl_info);
        infoText = (TextView)view.findViewById(R.id.tv_info);
        infoText.setTypeface(typeface);
        uploadProgress = (ProgressBar)view.findViewById(R.id.pb_upload);

        MessagesList messagesList = (MessagesList) view.findViewById(R.id.messagesList);

        // Each registered type byte pairs an incoming and an outgoing holder and asks this
        // fragment's hasContentFor which messages it renders. Messages that match none of the five
        // types use the library's default holders.
        MessageHolders holdersConfig = new MessageHolders();
        holdersConfig.setIncomingTextConfig(MessageTextIncomingViewHolder.class, R.layout.item_message_text_incoming);
        holdersConfig.setOutcomingTextConfig(MessageTextOutcomingViewHolder.class, R.layout.item_message_text_outcoming);

        holdersConfig.registerContentType((byte)1,
                MessageMediaIncomingViewHolder.class, R.layout.item_message_media_incoming,
                MessageMediaOutcomingViewHolder.class, R.layout.item_message_media_outcoming,
                this);
        holdersConfig.registerContentType((byte)2,
                MessageMediaImageIncomingViewHolder.class, R.layout.item_message_media_image_incoming,
                MessageMediaImageOutcomingViewHolder.class, R.layout.item_message_media_image_outcoming,
                this);
        holdersConfig.registerContentType((byte)3,
                MessageLinkIncomingViewHolder.class, R.layout.item_message_link_incoming,
                MessageLinkOutcomingViewHolder.class, R.layout.item_message_link_outcoming,
                this);
        holdersConfig.registerContentType((byte)4,
                MessageLocationIncomingViewHolder.class, R.layout.item_message_location_incoming,
                MessageLocationOutcomingViewHolder.class, R.layout.item_message_location_outcoming,
                this);
        holdersConfig.registerContentType((byte)5,
                MessageFilesIncomingViewHolder.class, R.layout.item_message_files_incoming,
                MessageFilesOutcomingViewHolder.class, R.layout.item_message_files_outcoming,
                this);
        // The preferences identity is the sender id the adapter compares against to tell outgoing
        // messages from incoming ones.
        messagesAdapter = new MessagesListAdapter<>(
            getPreferences().identity, holdersConfig, imageLoader);
        messagesAdapter.setOnMessageLongClickListener(this);
        messagesAdapter.setLoadMoreListener(this);

        messagesList.setAdapter(messagesAdapter);

        // The view model is scoped to this fragment.
        viewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        // This observer uses the fragment itself as owner, not the view lifecycle, and removes
        // itself after the first non-null list. The initial load therefore replaces the list
        // exactly once.
        viewModel.latestMessages.observe(this, new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> items) {
                if (items == null) return;

                messagesAdapter.clear();
                messagesAdapter.addToEnd(items, false);

                viewModel.latestMessages.removeObserver(this);

                // Set initial timestamp range
                long after = System.currentTimeMillis();
                long before = after;
                // The code treats index 0 as the newest item, giving afterDate, and the last index
                // as the oldest, giving beforeDate. For example, times 500, 400, 300 give after
                // 500 and before 300. An empty list puts both edges at the current time.
                if (!items.isEmpty()) {
                    after = items.get(0).getCreatedAt().getTime();
                    before = items.get(items.size()-1).getCreatedAt().getTime();
                }

                viewModel.afterDate.setValue(after);
                viewModel.beforeDate.setValue(before);
            }
        });

        viewModel.newerMessages.observe(getViewLifecycleOwner(), new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> items) {
                if (items == null || items.isEmpty()) return;

                // Each item is put on top, so walk the list in reverse
                // to leave the first item at the top.
                int idx = items.size();
                // For a batch [c, b, a], a is added first and c last, so c ends up at the start.
                while (--idx >= 0) {
                    messagesAdapter.addToStart(items.get(idx), true);
                }

                // Update range
                MessageItem msg = items.get(0);
                // The first item of the batch is the newest, so it moves the afterDate edge
                // forward.
                long after = msg.getCreatedAt().getTime();
                viewModel.afterDate.setValue(after);
            }
        });

        viewModel.olderMessages.observe(getViewLifecycleOwner(), new Observer<List<MessageItem>>() {
            @Override
            public void onChanged(List<MessageItem> items) {
                if (items == null || items.isEmpty()) return;

                messagesAdapter.addToEnd(items, false);

                // Update range
                MessageItem msg = items.get(items.size()-1);
                // Older batches go after the current end, and their last item, the oldest, moves
                // beforeDate back.
                long before = msg.getCreatedAt().getTime();
                viewModel.beforeDate.setValue(before);
            }
        });

        input = (MessageInput) view.findViewById(R.id.input);
        // Announcement dialogs are read-only. The input bar collapses to zero height with no
        // listeners, the info line and progress bar are hidden, and none of the typing, status or
        // upload observers below are attached.
        if (announcement) {
            input.getLayoutParams().height = 0;
            infoLayout.setVisibility(View.GONE);
            uploadProgress.setVisibility(View.GONE);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // This converts 64 dp to pixels: at a density of 3.0 it gives 192 px.
            float inputHeight = 64.0f * metrics.density;
            input.getLayoutParams().height = (int)inputHeight;

            input.setInputListener(this);
            input.setTypingListener(this);
            input.setAttachmentsListener(this);

            infoLayout.setVisibility(View.VISIBLE);

            // The message icon marks the info line only while typing text is shown.
            final Drawable placeholder = ContextCompat.getDrawable(requireContext(), R.drawable.ic_message);

            viewModel.typingText.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    title = s;
                    infoText.setText(s);
                    infoText.setCompoundDrawablesWithIntrinsicBounds(placeholder, null, null, null);

                    if (AppUtils.isNullOrEmpty(title)) {
                        infoText.setText(defaultTitle);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });
            viewModel.onlineStatus.observe(getViewLifecycleOwner(), new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    defaultTitle = s;

                    if (AppUtils.isNullOrEmpty(title)) {
                        infoText.setText(defaultTitle);
                        infoText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            });
            // The progress bar stays hidden until an in-progress state arrives.
            uploadProgress.setVisibility(View.GONE);
            viewModel.dialogProfile.observe(getViewLifecycleOwner(), new Observer<CacheItemState>() {
                @Override
                public void onChanged(CacheItemState state) {
                    if (state == null) return;

                    // The cases follow the ordinal of CacheItemState.State, so reordering that
                    // enum changes which branch runs. Ordinal 0, and any value without a case,
                    // leaves the views untouched.
                    switch (state.state.ordinal()) {
                        case 1: {
                            // Upload in progress
                            infoText.setVisibility(View.GONE);
                            uploadProgress.setVisibility(View.VISIBLE);

                            // This is the fraction of bytes sent, scaled to percent: 150000 of
                            // 600000 bytes gives 0.25 and a bar at 25. With a zero total the float
                            // division gives NaN or infinity, which the int cast turns into 0 or
                            // Integer.MAX_VALUE.
                            float progress = (float)state.bytesDone / state.bytesTotal;
                            uploadProgress.setProgress((int)(progress * 100.0f));
                            break;
                        }
                        case 2: {
                            // Upload finished
                            uploadProgress.setProgress(100);
                            // The full bar stays visible for two seconds before ProgressHider
                            // swaps the info line back in.
                            uploadProgress.postDelayed(new ProgressHider(MessagesFragment.this), 2000);
                            break;
                        }
                        case 3: {
                            // Upload failed
                            infoText.setVisibility(View.VISIBLE);
                            uploadProgress.setVisibility(View.GONE);
                            // A failure restores the info line at once and shows the same error
                            // text as the image and location error toasts.
                            Toast.makeText(getActivity(), getString(R.string.AddAttachmentError),
                                Toast.LENGTH_LONG).show();
                            break;
                        }
                    }
                }
            });
        }

        // The dialog id is published only after every observer above is registered.
        viewModel.dialogId.setValue(dialogId);

        attachmentButton = (ImageButton)view.findViewById(R.id.attachmentButton);
        // The menu reports picks to an AttachmentHandler bound to this fragment. Permission and
        // activity results are forwarded to it below.
        attachmentHelper = new AttachmentMenu(MessagesFragment.this,
            7, new AttachmentHandler(MessagesFragment.this));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
            final String[] permissions, final int[] grantResults) {
        // Only the request code and grant results reach the attachment menu; the permission names
        // are not passed on.
        attachmentHelper.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getContext();
        // Results of activities started for a pick are handed to the attachment menu.
        attachmentHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onMessageLongClick(MessageItem item) {
    }

    @Override
    public boolean onSubmit(CharSequence text) {
        // A null text is refused. Returning true lets the input bar treat the text as accepted.
        if (text == null) return false;

        viewModel.submitMessage(text.toString(), new CreateCallback(this, text));
        return true;
    }

    @Override
    public void onAddAttachments() {
        attachmentHelper.showAt(attachmentButton);
    }

    @Override
    public void onStartTyping() {
        // Each start-of-typing event is forwarded to the view model, while stopping typing sends
        // nothing.
        viewModel.submitTyping();
    }

    @Override
    public void onStopTyping() {
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // The page and item counts are unused. The loaded range lives in the view model's
        // afterDate and beforeDate, which the observers above keep current.
        viewModel.getOldMessages(new FragmentCallbackAdapter(this));
    }

    @Override
    public boolean hasContentFor(MessageItem message, byte type) {
        boolean hasContent = false;

        // Each type byte maps to the item types its holders show: 1 covers audio and file, 2 image
        // and video, 3 street view, 4 location and map, 5 contact. Any other pairing returns
        // false, so a MESSAGE_IMAGE item asked about type 1 gets false and is matched by type 2
        // instead.
        switch (type) {
            case 1:
                switch (message.getItemType()) {
                    case MESSAGE_AUDIO:
                    case MESSAGE_FILE:
                        hasContent = true;
                        break;
                    default: break;
                }
                break;
            case 2:
                switch (message.getItemType()) {
                    case MESSAGE_IMAGE:
                    case MESSAGE_VIDEO:
                        hasContent = true;
                        break;
                    default: break;
                }
                break;
            case 3:
                switch (message.getItemType()) {
                    case MESSAGE_STREETVIEW:
                        hasContent = true;
                        break;
                    default: break;
                }
                break;
            case 4:
                switch (message.getItemType()) {
                    case MESSAGE_LOCATION:
                    case MESSAGE_MAP:
                        hasContent = true;
                        break;
                    default: break;
                }
                break;
            case 5:
                switch (message.getItemType()) {
                    case MESSAGE_CONTACT:
                        hasContent = true;
                        break;
                    default: break;
                }
                break;
        }
        return hasContent;
    }

    @Override
    public void onPause() {
        // The dialog is marked read both when the screen is left and when it is shown again.
        getPreferences().markChannelRead(dialogId);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferences().markChannelRead(dialogId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
