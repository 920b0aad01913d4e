/*
 * Relays ChatService.ResultCallback outcomes to a ChatViewModel.ResultCallback and skips a null
 * callback. It has the same shape as ResultForwarder, and it keeps only the callback.
 */
package app.chat.viewmodel;

import app.service.ChatService;

public class ResultRelay implements ChatService.ResultCallback
{
	public final ChatViewModel.ResultCallback callback;

	public ResultRelay (ChatViewModel _ChatViewModel, ChatViewModel.ResultCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void onError ()
	{
		if (callback != null) {
			callback.onError();
		}
	}

	@Override
	public void onSuccess ()
	{
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
