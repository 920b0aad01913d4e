/*
 * Wraps the messages fragment as the ChatViewModel listener that is passed to getOldMessages when
 * the list asks for more history.
 */
package app.chat.messages;

import app.chat.viewmodel.ChatViewModel;

public class FragmentCallbackAdapter implements ChatViewModel.Listener {
    public final MessagesFragment fragment;

    public FragmentCallbackAdapter(final MessagesFragment fragment) {
        this.fragment = fragment;
    }
}
