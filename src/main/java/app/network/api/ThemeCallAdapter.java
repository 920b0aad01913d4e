/*
 * Hands the Retrofit outcomes of a ThemeBEO request to ApiClient.handleFailure or handleResponse,
 * with the stored client and callback.
 */
package app.network.api;

import com.talvolia.datamodel.ThemeBEO;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class ThemeCallAdapter implements Callback<ThemeBEO>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public ThemeCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<ThemeBEO> call, Throwable t)
	{
		// Network or conversion failures arrive here instead of in onResponse.
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<ThemeBEO> call, final Response<ThemeBEO> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
