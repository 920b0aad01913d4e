/*
 * Holds the ChatViewModel.Listener passed to getOldMessages as a ChatService.FriendlyNameCallback;
 * it keeps only the listener.
 */
package app.chat.viewmodel;

import app.service.ChatService;

public class EventForwarder implements ChatService.FriendlyNameCallback
{
	public final ChatViewModel.Listener listener;

	public EventForwarder (ChatViewModel _ChatViewModel, ChatViewModel.Listener listener)
	{
		this.listener = listener;
	}
}
