package app.network.api;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Routes both outcomes of an untyped call to ApiClient's shared handlers, together with the
 * caller's ApiCallback.
 */
public class ObjectCallAdapter implements d_2<Object>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public ObjectCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	/**
	 * The Throwable is passed on unchanged.
	 */
	@Override
	public void a (b_2<Object> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<Object> call, final b0<Object> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
