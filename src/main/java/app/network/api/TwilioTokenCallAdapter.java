package app.network.api;

import com.talvolia.messaging.twilio.TwilioToken;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes of authenticateTwilioUser-style calls to ApiClient's shared failure and
 * response handlers.
 */
public class TwilioTokenCallAdapter implements d_2<TwilioToken>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public TwilioTokenCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<TwilioToken> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<TwilioToken> call, final b0<TwilioToken> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
