/*
 * Shows the announcements conversation inside the map-based activity frame. initWithServices sets
 * up the header and, when the SHOW_TABS extra is true or absent, the divider and tab buttons. It
 * then waits for DialogTitleViewModel to publish a conversation id before placing a
 * MessagesFragment for that id in announcement mode. The chat service is restarted on every
 * fragment resume.
 */
package com.talvolia.messaging.ui.activity;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.chat.messages.MessagesFragment;
import app.chat.viewmodel.DialogTitleViewModel;
import app.core.Section;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.fleet.ui.MapActivity;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TabButtonsFragment;

import org.aaafoundation.fleet.R;

public class AnnouncementsListActivity extends MapActivity {

  public ChatService chatService;

  @Override
  public void initWithServices(ServiceFactory serviceFactory) {
    chatService = getDataManager();

      // The extra defaults to true, so without it the screen is marked as the Messages section,
      // shows the tab buttons and passes false as the header's flag.
      boolean announcementsOnly = getIntent().getBooleanExtra("SHOW_TABS", true);
      if (announcementsOnly) {
          state = Section.MESSAGES;
      }

      topLayout.removeAllViews();
      addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.NewsAndAlerts),!announcementsOnly));

      bottomLayout.removeAllViews();
      if (announcementsOnly) {
          DividerFragment divider = new DividerFragment();
          commitFragment(bottomLayout.getId(), divider, null);
          TabButtonsFragment tabButtons = new TabButtonsFragment();
          commitFragment(bottomLayout.getId(), tabButtons, null);
      }

    // show the announcements conversation once its id is known, then stop observing
    DialogTitleViewModel titleViewModel = new ViewModelProvider(this).get(DialogTitleViewModel.class);
    titleViewModel.title.observe(this, new Observer<String>() {
      @Override
      public void onChanged(String anotherActivityChanged) {
        // Clearing middleLayout first keeps only one MessagesFragment in it.
        middleLayout.removeAllViews();
        String dialogId = anotherActivityChanged;
        MessagesFragment messagesFragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putString("DIALOG_ID", dialogId);
        args.putBoolean("IS_ANNOUNCEMENT", true);
        messagesFragment.setArguments(args);
        commitFragment(middleLayout.getId(), messagesFragment,null);
        titleViewModel.title.removeObserver(this);
          }
         });

  }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

  @Override
  public void loadData() {
  }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        // Called after super.onBackPressed, this sets the slide animation for the screen that is
        // closing.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

  @Override
  public void onResumeFragments() {
    super.onResumeFragments();
    // chatService stays null until initWithServices assigns it, so a resume before that skips the
    // start.
    if(chatService!=null){
      chatService.start(getApplicationContext(),null);
    }
  }
}
