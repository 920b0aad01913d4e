/*
 * Shows one conversation's messages, identified by the DIALOG_ID intent extra. initWithServices
 * posts a header with an empty title and a delete icon and opens a MessagesFragment for the
 * conversation. It then gives the id to DialogNameViewModel.nameInput, and each name the view
 * model publishes replaces the header. loadData asks for confirmation and then looks up the
 * channel through the ChatClient with a ChannelCallback and a DeleteErrorListener; the chat
 * service is restarted on each resume.
 */
package com.talvolia.messaging.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import app.messaging.ui.callbacks.MessagesListCallback;
import app.chat.messages.MessagesFragment;
import app.chat.viewmodel.DeleteErrorListener;
import app.chat.viewmodel.DialogNameViewModel;
import app.service.ChannelCallback;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.fleet.ui.MapActivity;
import app.ui.HeaderFragment;

import com.twilio.chat.ChatClient;

import org.aaafoundation.fleet.R;

public class MessagesListActivity extends MapActivity {
    public static final int DEFAULT_CODE = 0;

    public ChatService chatService;

    public String dialogId;
    public DialogNameViewModel nameViewModel;

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {

        chatService = getDataManager();

        Intent intent = getIntent();
        dialogId = intent.getStringExtra("DIALOG_ID");

        // This header with an empty title stays until the view model publishes a name.
        addToHeader(HeaderFragment.newInstanceWithIcon("", true, R.drawable.ic_delete_black));
        openConversation(dialogId);

        nameViewModel = new ViewModelProvider(this).get(DialogNameViewModel.class);
        // Each published name rebuilds the header and keeps the delete icon.
        nameViewModel.name.observe(this, name -> {
            topLayout.removeAllViews();
            addToHeader(HeaderFragment.newInstanceWithIcon(name, true, R.drawable.ic_delete_black));
        });

        // The id is given to the view model only after the observer above is attached.
        nameViewModel.nameInput.setValue(dialogId);
    }

    /**
     * Shows the conversation with IS_ANNOUNCEMENT false in the middle area; the announcements
     * screen uses the same fragment class with the flag set to true.
     */
    private void openConversation(String dialogId) {
        MessagesFragment messagesFragment = new MessagesFragment();

        Bundle args = new Bundle();
        args.putString("DIALOG_ID", dialogId);
        args.putBoolean("IS_ANNOUNCEMENT", false);
        messagesFragment.setArguments(args);

        commitFragment(middleLayout.getId(), messagesFragment, null);
    }

    @Override
    public void refreshViews() {
        onBackPressed();
    }

    @Override
    public void loadData() {

        // Cancel closes the dialog without doing anything; OK shows progress and starts the
        // channel lookup.
        AlertDialog.Builder builder = new AlertDialog.Builder(MessagesListActivity.this);
        builder.setTitle(R.string.please_confirm);
        builder.setMessage(getString(R.string.conv_delete_confirmation));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgress();
                        DialogNameViewModel viewModel = nameViewModel;
                        String channelId = dialogId;
                        MessagesListCallback callback = new MessagesListCallback(MessagesListActivity.this);
                        ChatService service = viewModel.service;
                        // The listener links the error path to the view model and to a callback
                        // built on this activity.
                        DeleteErrorListener listener = new DeleteErrorListener(viewModel, callback);
                        ChatClient chatClient = service.chatClient;
                        // without a chat client the channel cannot be deleted
                        if (chatClient == null) {
                            listener.onError();
                        } else {
                            // With a client present, the channel is fetched by its id, and
                            // ChannelCallback receives it together with the service and the
                            // listener.
                            chatClient.getChannels().getChannel(channelId, new ChannelCallback(service, listener));
                        }
                    }
                }

        );
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        super.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Here the chat service is restarted in onResume, whereas the other screens restart it in
        // onResumeFragments; a null chatService skips the start.
        if (chatService != null) {
            chatService.start(getApplicationContext(), null);
        }
    }
}
