/*
 * Relays ChatService.ResultCallback outcomes to a ChatViewModel.ResultCallback and does nothing
 * when that callback is null. submitMessage hands it to MessageCallback, and it keeps only the
 * callback.
 */
package app.chat.viewmodel;

import app.service.ChatService;

public class ResultForwarder implements ChatService.ResultCallback
{
	public final ChatViewModel.ResultCallback callback;

	public ResultForwarder (ChatViewModel viewModel, ChatViewModel.ResultCallback callback)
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
