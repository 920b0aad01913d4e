/*
 * Forwards the Retrofit outcomes of a TwilioUserBEO request, which matches createTwilioUser, to
 * ApiClient's static handlers with the stored client and callback.
 */
package app.network.api;

import com.talvolia.messaging.twilio.TwilioUserBEO;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class TwilioUserCallAdapter implements Callback<TwilioUserBEO>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public TwilioUserCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<TwilioUserBEO> call, Throwable t)
	{
		// Reached when no HTTP reply was obtained or the body failed to convert.
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<TwilioUserBEO> call, final Response<TwilioUserBEO> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
