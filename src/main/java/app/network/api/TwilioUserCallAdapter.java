package app.network.api;

import com.talvolia.messaging.twilio.TwilioUserBEO;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for TwilioUserBEO calls to ApiClient's shared handlers. It adds no handling
 * of its own.
 */
public class TwilioUserCallAdapter implements d_2<TwilioUserBEO>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public TwilioUserCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<TwilioUserBEO> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<TwilioUserBEO> call, final b0<TwilioUserBEO> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
