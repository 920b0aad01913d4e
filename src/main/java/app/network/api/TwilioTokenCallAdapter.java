/*
 * Forwards the Retrofit outcomes of a TwilioToken request, which matches createTwilioToken, to
 * ApiClient's static handlers with the stored client and callback.
 */
package app.network.api;

import com.talvolia.messaging.twilio.TwilioToken;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class TwilioTokenCallAdapter implements Callback<TwilioToken>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public TwilioTokenCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<TwilioToken> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<TwilioToken> call, final Response<TwilioToken> response)
	{
		// Called for every HTTP reply, error statuses included.
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
