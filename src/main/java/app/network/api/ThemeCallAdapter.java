package app.network.api;

import com.talvolia.datamodel.ThemeBEO;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for ThemeBEO calls to ApiClient's shared handlers, along with the caller's
 * ApiCallback.
 */
public class ThemeCallAdapter implements d_2<ThemeBEO>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public ThemeCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<ThemeBEO> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<ThemeBEO> call, final b0<ThemeBEO> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
