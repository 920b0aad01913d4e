/*
 * Screen for starting a new conversation. initWithServices puts a header with the new-conversation
 * title above a ConversationCreatorFragment and leaves the bottom area empty. Refreshing or going
 * back closes the screen with a reverse slide, and each fragment resume restarts the chat service
 * once initWithServices has set it.
 */
package com.talvolia.messaging.ui.activity;

import app.chat.messages.ConversationCreatorFragment;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.ui.HeaderFragment;

import org.aaafoundation.fleet.R;

public class ConversationCreatorActivity extends BaseTtActivity {

  public ChatService chatService;

  @Override
  public void initWithServices(ServiceFactory serviceFactory) {
    chatService = getDataManager();
    topLayout.removeAllViews();
    addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.new_conversation), true));

    middleLayout.removeAllViews();
    ConversationCreatorFragment f = new ConversationCreatorFragment();
    commitFragment(middleLayout.getId(), f, null);

    bottomLayout.removeAllViews();
  }

  @Override
  public void loadData() {
  }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

  @Override
  public void onResumeFragments() {
    super.onResumeFragments();
    if(chatService!=null){
      chatService.start(getApplicationContext(),null);
    }
  }
}
