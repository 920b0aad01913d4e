/*
 * Passes the Retrofit outcomes of a PageScoreReportLafargePersonal request to ApiClient's static
 * handleFailure and handleResponse, with the stored client and callback.
 */
package app.network.api;

import com.talvolia.datamodel.PageScoreReportLafargePersonal;

import app.network.core.ApiCallback;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

public class PersonalScoreCallAdapter  implements Callback<PageScoreReportLafargePersonal>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public PersonalScoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void onFailure (Call<PageScoreReportLafargePersonal> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void onResponse (Call<PageScoreReportLafargePersonal> call, final Response<PageScoreReportLafargePersonal> response)
	{
		// Retrofit calls this even for error statuses, and this adapter passes every reply on
		// unchanged.
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
