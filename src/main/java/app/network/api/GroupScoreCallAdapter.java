/*
 * Forwards the Retrofit outcomes of a PageScoreReportLafargeGroup request to
 * ApiClient.handleFailure and handleResponse, along with the held ApiClient and ApiCallback. No
 * decoding happens here.
 */
package app.network.api;

import com.talvolia.datamodel.PageScoreReportLafargeGroup;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class GroupScoreCallAdapter implements Callback<PageScoreReportLafargeGroup>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public GroupScoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<PageScoreReportLafargeGroup> call, Throwable t)
	{
		// Retrofit uses this path when no HTTP reply was obtained, such as a network error or a
		// body that failed to convert.
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<PageScoreReportLafargeGroup> call, final Response<PageScoreReportLafargeGroup> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
