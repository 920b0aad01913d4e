/*
 * Handles a fetched list of chat messages. It converts them with the route's chat service, queues
 * their insertion on the messaging database's executor, then clears the loading flag of the view
 * model behind the route's listener. On error, only the flag is cleared. Because the insert runs
 * on the executor, the flag can be cleared before the messages are stored.
 */
package app.service;

import com.talvolia.messaging.db.MessagingDB;
import com.twilio.chat.CallbackListener;
import com.twilio.chat.ErrorInfo;
import com.twilio.chat.Message;

import app.chat.db.InsertMessagesRunnable;
import app.chat.db.MessageEntity;
import app.chat.messages.FragmentCallbackAdapter;
import app.chat.viewmodel.ChatViewModel;
import app.chat.viewmodel.EventForwarder;

import java.util.List;

public class MessagesListCallback extends CallbackListener<List<Message>> {

    public final MessageRoute owner;

    public MessagesListCallback(MessageRoute owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(List<Message> messages) {

        //Save the messages to the DB

        messages.size();

        // The conversion runs on the thread that delivered this callback; only the database write
        // is handed off.
        List<MessageEntity> messageModels = owner.chatService.toMessageModels(messages);

        MessagingDB database = owner.chatService.database;

        database.executor.execute(
                new InsertMessagesRunnable(database,messageModels)
        );

        // The loading flag is cleared on both success and error. The listener must be an
        // EventForwarder whose listener is a FragmentCallbackAdapter, or the casts throw.
        ChatService.FriendlyNameCallback listener = owner.listener;

        if (listener != null) {
            ChatViewModel.Listener target = ((EventForwarder) listener).listener;
            if (target != null) {
                ((FragmentCallbackAdapter) target).fragment.viewModel.loading = false;
            }
        }
    }

    @Override
    public void onError(ErrorInfo info) {

        // The error path stores nothing, so the database keeps whatever messages it already had.
        ChatService.FriendlyNameCallback listener = owner.listener;

        if (listener != null) {
            ChatViewModel.Listener target = ((EventForwarder) listener).listener;
            if (target != null) {
                ((FragmentCallbackAdapter) target).fragment.viewModel.loading = false;
            }
        }
    }
}
