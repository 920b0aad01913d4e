/*
 * Relays the result of a chat ViewModel operation to a MessagesFragment through postToActivity: an
 * error hands the kept text to ShowErrorRunnable, success only re-enables the send button.
 */
package app.chat.messages;

import app.chat.viewmodel.ChatViewModel;

public class CreateCallback implements ChatViewModel.ResultCallback {
    public final MessagesFragment fragment;
    /**
     * The sent text, kept so a failure can put it back into the input.
     */
    public final CharSequence text;

    public CreateCallback(MessagesFragment fragment, CharSequence text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onError() {
        fragment.postToActivity(new ShowErrorRunnable(fragment, text));
    }

    @Override
    public void onSuccess() {
        fragment.postToActivity(new Runnable() {
            @Override
            public void run() {
                fragment.input.getButton().setEnabled(true);
            }
        });
    }
}
