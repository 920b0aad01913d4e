/*
 * Messages tab screen that lists conversations. initWithServices reads whether announcements may
 * be shown for this session and then observes EmptyStateViewModel. hasDialogs decides whether the
 * header carries an add icon, and hasCurrentDialog rebuilds the middle area with an optional
 * announcements fragment before the conversation list. The bottom area always gets a divider and
 * tab buttons. loadData opens ConversationCreatorActivity, and each fragment resume restarts the
 * chat service.
 */
package com.talvolia.messaging.ui.activity;

import android.content.Intent;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.messages.AnnouncementsFragment;
import app.chat.messages.ConversationsListFragment;
import app.chat.viewmodel.EmptyStateViewModel;
import app.core.Section;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TabButtonsFragment;

import org.aaafoundation.fleet.R;

public class ConversationsListActivity extends BaseTtActivity {
    public ChatService chatService;
    public static final int DEFAULT_CODE = 0;
    public boolean announcementsEnabled;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        state = Section.MESSAGES;
        chatService = getDataManager();

        // The setting is read once at setup; the hasCurrentDialog observer uses this stored value
        // on every rebuild.
        announcementsEnabled = getSessionManager().canShowAnnouncements(getApplicationContext());

        EmptyStateViewModel viewModel = new ViewModelProvider(this).get(EmptyStateViewModel.class);
        viewModel.hasDialogs.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasConversations) {
                // Null values are ignored. The observer stays active while there are no
                // conversations, so the header can switch to the add icon when the first one
                // appears; after a true value it removes itself.
                if (hasConversations != null) {
                    topLayout.removeAllViews();
                    String title = getResources().getString(R.string.messages);
                    if (hasConversations) {
                        addToHeader(HeaderFragment.newInstanceWithIcon(title, false, R.drawable.ic_add_black_24dp));
                    } else {
                        addToHeader(HeaderFragment.newInstance(title));
                    }
                    if (hasConversations) {
                        viewModel.hasDialogs.removeObserver(this);
                    }
                }
            }
        });

        viewModel.hasCurrentDialog.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean hasCurrentConversation) {
                if (hasCurrentConversation != null) {
                    // Removing the views first means each rebuild replaces the fragments rather
                    // than stacking them.
                    middleLayout.removeAllViews();

                    // Announcements are added only when they are enabled and a current
                    // conversation exists. A false value keeps the observer active, so a later
                    // true value rebuilds the area with them.
                    if (announcementsEnabled && hasCurrentConversation) {
                        AnnouncementsFragment announcementsFragment = new AnnouncementsFragment();
                        commitFragment(middleLayout.getId(), announcementsFragment, null);
                    }

                    ConversationsListFragment convListFragment = new ConversationsListFragment();
                    commitFragment(middleLayout.getId(), convListFragment, null);

                    if (hasCurrentConversation) {
                        viewModel.hasCurrentDialog.removeObserver(this);
                    }
                }
            }
        });

        bottomLayout.removeAllViews();
        DividerFragment divider = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider, null);
        TabButtonsFragment tabButtons = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), tabButtons, null);
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void loadData() {
        // Rather than loading data, this opens the conversation creator with a slide in from the
        // right.
        startActivity(new Intent(ConversationsListActivity.this, ConversationCreatorActivity.class));
        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        if (chatService != null) {
            chatService.start(getApplicationContext(), null);
        }
    }
}
