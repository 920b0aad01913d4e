/*
 * An email and password sign-in screen that hands the result to the host activity. initViews
 * styles the views and wires the sign-in button. The button validates both fields, shows a
 * progress dialog and enqueues an asynchronous login call. The response flows through
 * VinliTokenCallAdapter to VinliTokenCallback and then to LoginServiceCallback.
 * LoginServiceCallback dismisses the dialog and calls loginListener, which onAttach sets when the
 * host implements LoginListener.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talvolia.network.tl.body.VinliLoginRequest;

import org.aaafoundation.fleet.R;

import app.core.TypefaceCache;
import app.network.core.ApiError;
import app.network.api.ApiClient;
import app.network.api.VinliTokenCallAdapter;
import app.service.ServiceFactory;
import app.service.ThemeManager;
import app.service.UserSession;
import app.service.VinliTokenCallback;
import app.service.VinliTokenService;

public class VinliLoginFragment extends BaseFragment
{
	
	public EditText									emailEditText;
	public EditText									passwordEditText;
	
	public LoginListener							loginListener;
	
	public VinliLoginFragment()
	{
	}
	
	@Override
	public void initViews( ServiceFactory _services, View theBaseView)
	{
			VinliTokenService dataService = null;
		ServiceFactory services = getServices();
		if ( services != null )
		{
			// The lookup result is cast to VinliTokenService; a missing ServiceFactory leaves it
			// null.
			dataService = (VinliTokenService)services.getService( 28 );
		}
		
		ThemeManager theme = getThemeManager();
		
		Typeface boldFont =  TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Bold.ttf" );
		Typeface regularFont =  TypefaceCache.loadTypeface(getActivity(), "fonts/Lato-Regular.ttf" );
		
		TextView headerText = (TextView)theBaseView.findViewById( R.id.vinli_login_text );
		headerText.setTypeface( boldFont );
		
		emailEditText = (EditText)theBaseView.findViewById( R.id.vinli_email_edit_text );
		emailEditText.setTypeface(regularFont );
		emailEditText.clearFocus();
		
		passwordEditText = (EditText)theBaseView.findViewById( R.id.vinli_password_edit_text );
		passwordEditText.setTypeface(regularFont );
		passwordEditText.clearFocus();
		
		Button theSignInButton = (Button)theBaseView.findViewById( R.id.vinli_sign_in_button );
		theSignInButton.setTypeface( regularFont );
		theme.styleButtonForTheme( theSignInButton );
		theSignInButton.setOnClickListener(
				new View.OnClickListener()
				{
						@Override
						public void onClick(View v)
						{
								// Both values are trimmed, so surrounding spaces neither fail
								// validation nor reach the request.
								String thisEmail = emailEditText.getText().toString().trim();
								String thisPassword = passwordEditText.getText().toString().trim();

								boolean shouldLogin = true;
								// Validation uses static helpers on app.core.UserSession, a
								// different class from the app.service.UserSession read from the
								// service below.
								boolean isEmailValid = app.core.UserSession.isValidEmail(thisEmail);
								boolean isPasswordValid = app.core.UserSession.isValidPassword(thisPassword);
								// Both checks always run, so an invalid email and an invalid
								// password show their errors together.
								if (!isEmailValid)
								{
										shouldLogin = false;
										emailEditText.setError(getActivity().getResources().getString(R.string.email_not_valid) );
								}
								if (!isPasswordValid)
								{
										shouldLogin = false;
										passwordEditText.setError(getActivity().getResources().getString(R.string.can_not_be_shorter_than_6));
								}
								if (shouldLogin == true)
								{

									ServiceFactory services = getServices();
									VinliTokenService service = null;
									if ( services != null )
									{
										// The service is looked up when the button is clicked.
										// Without it the click returns before any progress dialog
										// is shown.
										service = (VinliTokenService)services.getService( 28 );
									}
									if ( service == null )
									{
										return;
									}

									// The dialog is shown before the call is enqueued, and
									// LoginServiceCallback dismisses it on both success and
									// failure.
									showProgressDialog();

									LoginServiceCallback wCallback = new LoginServiceCallback( VinliLoginFragment.this );

									UserSession session = service.dataService;
									VinliTokenCallback tokenCallback = new VinliTokenCallback( service, wCallback );
									VinliLoginRequest request = new VinliLoginRequest( thisEmail, thisPassword );
									ApiClient apiClient = session.apiClient;
									// enqueue returns at once and the response arrives later
									// through the adapter chain, so the click handler ends while
									// the dialog is still showing.
									apiClient.vinliApi.login( apiClient.getAuthHeader(), request ).enqueue( new VinliTokenCallAdapter( apiClient, tokenCallback ) );
								}
						}
				}
		);
	}
	
	/**
	 * Implemented by the host activity to learn the login outcome.
	 */
	public interface LoginListener
	{
		public void onLoginSucceeded();
		public void onLoginFailed( ApiError error );
	}
	
	@Override
	public void onAttach( Context context )
	{
	  super.onAttach( context );
	  try
	  {
	  	// A host that does not implement LoginListener leaves the field null, and the callbacks
	  	// then skip notification.
	  	this.loginListener = (LoginListener)context;
	  }
	  catch ( ClassCastException e )
	  {
	  	this.loginListener = null;
	  }
	  
	}
	
	@Override
	public int getLayoutId()
	{
	  return R.layout.fragment_login_vinli;
	}
	
}
