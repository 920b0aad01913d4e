package app.network.api;

import com.talvolia.datamodel.PageScoreReportLafargePersonal;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for personal score pages to ApiClient's shared handlers. Error mapping stays
 * in one place.
 */
public class PersonalScoreCallAdapter  implements d_2<PageScoreReportLafargePersonal>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public PersonalScoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<PageScoreReportLafargePersonal> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<PageScoreReportLafargePersonal> call, final b0<PageScoreReportLafargePersonal> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
