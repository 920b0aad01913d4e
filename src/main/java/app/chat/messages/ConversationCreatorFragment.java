/*
 * Lets the user pick one or more people from a checkable list and start a private conversation
 * with them. The MessagesViewModel user list feeds a UserSelectAdapter; each selection change
 * rewrites the heading with the chosen names and enables the start button only while someone is
 * selected. On start, the selected ids plus the current identity are compared with the subscribed
 * channels so an exactly matching channel is reused; otherwise a new private channel is created.
 * Every path goes through NewDialogCallback, wrapping a callback that either opens the
 * conversation and finishes this screen or shows an error toast.
 */
package app.chat.messages;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.Observer;

import app.core.TypefaceCache;
import app.chat.db.UserEntity;
import app.messaging.ui.adapter.UserSelectAdapter;
import app.chat.viewmodel.MessagesViewModel;
import app.chat.viewmodel.NewDialogCallback;
import app.service.ChannelMembersCallback;
import app.service.ChatService;
import app.service.ServiceFactory;
import app.ui.BaseFragment;

import com.talvolia.messaging.ui.activity.MessagesListActivity;
import com.twilio.chat.Channel;
import com.twilio.chat.Member;

import java.util.HashSet;
import java.util.List;

import org.aaafoundation.fleet.R;

public class ConversationCreatorFragment extends BaseFragment {

    @Override
    public void initViews(ServiceFactory serviceFactory, View rootView) {
        Typeface typeface = TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        TextView textView = rootView.findViewById(R.id.text_view);
        textView.setTypeface(typeface);
        Button startButton = rootView.findViewById(R.id.button_start);
        getThemeManager().styleButtonForTheme(startButton);
        // Disabled until the first selection, so start cannot run with nobody chosen.
        startButton.setEnabled(false);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One builder is shared across selection changes and cleared each time, so the heading
        // reflects only the current selection.
        StringBuilder sb = new StringBuilder();
        UserSelectAdapter adapter = new UserSelectAdapter();
        adapter.listener = new UserSelectAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                // Selected users come back in list order, not tap order: selecting B then A in a
                // list ordered A, B gives the heading line followed by "A, B".
                List<UserEntity> users = adapter.getSelectedUsers();
                sb.setLength(0);
                sb.append(getString(R.string.New_conv_with)).append("\n");
                for (int i = 0; i < users.size(); i++) {
                    sb.append(users.get(i).getDisplayName());
                    // The separator goes between names only, never after the last one.
                    if (i != users.size() - 1) {
                        sb.append(", ");
                    }
                }
                textView.setText(sb);
                // Unchecking everyone disables start again.
                startButton.setEnabled(!users.isEmpty());
            }
        };

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        MessagesViewModel viewModel = new ViewModelProvider(this).get(MessagesViewModel.class);
        viewModel.dialogs.observe(this, new Observer<List<UserEntity>>() {
            @Override
            public void onChanged(List<UserEntity> list) {
                adapter.submitList(list);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both callback branches dismiss this progress dialog.
                showProgressDialog();
                List<UserEntity> users = adapter.getSelectedUsers();
                MessagesViewModel.Callback callback = new MessagesViewModel.Callback() {
                    @Override
                    public void onFailure() {
                        dismissProgressDialog();
                        // The toast is shown only while attached, since getActivity returns null
                        // after detach.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }

                    // Opens the new (or reused) conversation in place of this screen.
                    @Override
                    public void onSuccess(String channelId) {
                        dismissProgressDialog();
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.startActivity(new Intent(activity, MessagesListActivity.class).putExtra("DIALOG_ID", channelId));
                            // finish removes the creator screen, so going back from the new
                            // conversation skips it.
                            activity.finish();
                        }
                    }
                };
                // The reuse search and channel creation both need the service's chat client;
                // without one the error branch at the end runs.
                ChatService chatService = viewModel.service;
                NewDialogCallback resultHandler = new NewDialogCallback(viewModel, callback);
                if (chatService.chatClient != null) {
                    HashSet<String> identities = new HashSet<>();
                    for (UserEntity user : users) {
                        identities.add(user.id);
                    }
                    // Adding the current identity makes the set the full intended membership;
                    // being a set, repeated ids collapse to one.
                    identities.add(chatService.identity);
                    // Reuse a subscribed channel whose members are exactly the selected users and the current user
                    String channelSid = null;
                    for (Channel channel : chatService.chatClient.getChannels().getSubscribedChannels()) {
                        List<Member> members = channel.getMembers().getMembersList();
                        // Sizes must agree first: two selected users plus self give three
                        // identities, so only three-member channels are compared further.
                        if (members.size() != identities.size()) {
                            continue;
                        }
                        // Counts members whose identity is in the set; a channel is taken only
                        // when every one of its members matched.
                        int matched = 0;
                        for (Member member : members) {
                            for (String identity : identities) {
                                if (identity.equals(member.getIdentity())) {
                                    matched++;
                                    break;
                                }
                            }
                        }
                        if (matched == members.size()) {
                            channelSid = channel.getSid();
                            break;
                        }
                    }
                    // A match skips creation and reports the existing channel sid as success.
                    if (channelSid != null) {
                        resultHandler.onSuccess(channelSid);
                        return;
                    }
                    // The channel is created without a friendly name and as private;
                    // ChannelMembersCallback is its completion callback and receives the service,
                    // the result handler and the identity set.
                    chatService.chatClient.getChannels().createChannel(null, Channel.ChannelType.PRIVATE,
                            new ChannelMembersCallback(chatService, resultHandler, identities));
                    return;
                }
                // Reached only when there is no chat client; the failure goes through the same
                // result handler as the other paths.
                resultHandler.onError();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_conversation_creator;
    }
}
