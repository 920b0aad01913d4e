package app.network.api;

import com.talvolia.datamodel.PageScoreReportLafargeGroup;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for group score pages to ApiClient's shared handlers. It adds no handling of
 * its own.
 */
public class GroupScoreCallAdapter implements d_2<PageScoreReportLafargeGroup>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public GroupScoreCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<PageScoreReportLafargeGroup> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<PageScoreReportLafargeGroup> call, final b0<PageScoreReportLafargeGroup> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
