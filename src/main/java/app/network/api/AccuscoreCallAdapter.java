/*
 * Connects a Retrofit request for a ScoreReportAccuscoreList to an ApiCallback by handing both
 * outcomes to ApiClient's static handleFailure and handleResponse, together with the stored
 * ApiClient and callback.
 */
package app.network.api;

import com.talvolia.datamodel.ScoreReportAccuscoreList;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class AccuscoreCallAdapter implements Callback<ScoreReportAccuscoreList>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public AccuscoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<ScoreReportAccuscoreList> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<ScoreReportAccuscoreList> call, Response<ScoreReportAccuscoreList> response)
	{
		// Retrofit calls this for any HTTP reply, error statuses included.
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
