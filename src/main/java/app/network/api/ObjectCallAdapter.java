/*
 * Does the same forwarding for requests typed Call<Object>, such as resetPassword and
 * putMyIdentity. Both outcomes go to ApiClient's static handlers with the stored client and
 * callback.
 */
package app.network.api;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class ObjectCallAdapter implements Callback<Object>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public ObjectCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<Object> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<Object> call, final Response<Object> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
