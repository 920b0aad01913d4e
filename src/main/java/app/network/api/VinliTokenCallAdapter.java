/*
 * Forwards the Retrofit outcomes of a VinliToken request, the type returned by requestToken, to
 * ApiClient's static handlers with the stored client and callback.
 */
package app.network.api;

import com.talvolia.datamodel.VinliToken;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class VinliTokenCallAdapter implements Callback<VinliToken>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public VinliTokenCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<VinliToken> call, Throwable t)
	{
		// Reached on network or conversion failure, when no reply was obtained.
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<VinliToken> call, final Response<VinliToken> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
