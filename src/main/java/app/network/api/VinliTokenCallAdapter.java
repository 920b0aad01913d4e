package app.network.api;

import com.talvolia.datamodel.VinliToken;

import app.network.core.ApiCallback;

import i.b0;
import i.b_2;
import i.d_2;

/**
 * Sends both outcomes for VinliToken calls to ApiClient's shared handlers. It is used where
 * getVinliLogin results arrive.
 */
public class VinliTokenCallAdapter implements d_2<VinliToken>
{
	public final ApiClient viewModel;
	public final ApiCallback callback;

	public VinliTokenCallAdapter (ApiClient viewModel, ApiCallback callback)
	{
		this.viewModel = viewModel;
		this.callback = callback;
	}

	@Override
	public void a (b_2<VinliToken> call, Throwable t)
	{
		ApiClient.handleFailure(viewModel, call, callback, t);
	}

	@Override
	public void b (b_2<VinliToken> call, final b0<VinliToken> response)
	{
		ApiClient.handleResponse(viewModel, call, callback, response);
	}
}
