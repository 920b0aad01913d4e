package app.network.api;

import com.talvolia.datamodel.ScoreReportAccuscoreList;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for ScoreReportAccuscoreList calls to ApiClient's shared failure and
 * response handlers.
 */
public class AccuscoreCallAdapter implements d_2<ScoreReportAccuscoreList>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public AccuscoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<ScoreReportAccuscoreList> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<ScoreReportAccuscoreList> call, b0<ScoreReportAccuscoreList> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
