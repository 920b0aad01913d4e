/*
 * Both outcomes are handled in runnables posted through the fragment's postToActivity. Success
 * only notifies the fragment's LoginListener. Failure first shows an OK dialog whose text is the
 * error's toString, then passes the same error to the listener. A null listener, which onAttach
 * leaves for a host without the interface, means no notification.
 */
package app.ui;

import org.aaafoundation.fleet.R;

import app.network.core.ApiError;
import app.service.VinliTokenService;
import app.util.AppUtils;

/**
 * Relays the token service result to VinliLoginFragment. The progress dialog is always dismissed
 * first.
 */
public class LoginServiceCallback implements VinliTokenService.VinliCallback
{
	
	public final VinliLoginFragment						loginFragment;
	
	public LoginServiceCallback( VinliLoginFragment fragment )
	{
		this.loginFragment = fragment;
	}
	
	@Override
	public void onSuccess()
	{
		this.loginFragment.postToActivity( new Runnable()
		{
			@Override
			public void run()
			{
				loginFragment.dismissProgressDialog();
				VinliLoginFragment.LoginListener wListener = loginFragment.loginListener;
				if ( wListener != null )
				{
					wListener.onLoginSucceeded();
				}
			}
		});
	}
	
	@Override
	public void onFailure( final ApiError error )
	{
		this.loginFragment.postToActivity( new Runnable()
		{
			@Override
			public void run()
			{
				loginFragment.dismissProgressDialog();
				
				// The dialog shows the error object's toString, not a separate message field.
				String errorMessage = error.toString();
				AppUtils.showOkDialog( loginFragment.getActivity(), loginFragment.getResources().getString( R.string.error ), errorMessage, null );

				VinliLoginFragment.LoginListener wListener = loginFragment.loginListener;
				if ( wListener != null )
				{
					wListener.onLoginFailed( error );
				}
			}
		});
	}
	
}
