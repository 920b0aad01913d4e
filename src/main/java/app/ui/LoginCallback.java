/*
 * Handles the result of a login started by LoginFragment, doing all UI work in runnables posted
 * through the fragment. A failure carrying the already-logged-in code triggers a logout and then a
 * fresh attemptLogin. Any other failure closes the progress dialog and shows the error message. On
 * success the progress dialog is closed. If the weakly held activity is a BaseTtActivity,
 * LauncherActivity is then restarted and the current activity is finished.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.common.BWApplication;

import java.lang.ref.WeakReference;

import org.aaafoundation.fleet.R;

import app.fleet.ui.BaseTtActivity;
import app.network.core.ApiError;
import app.service.SessionManager;
import app.service.UserSession;
import androidx.fragment.app.FragmentActivity;
import app.util.AppUtils;

public class LoginCallback implements SessionManager.AuthCallback
{

  public final LoginFragment loginFlow;
  /**
   * Raw weak reference to the login activity. It is cast to FragmentActivity when read and may
   * already be cleared.
   */
  public final WeakReference activityRef;

  public LoginCallback( LoginFragment fragment, WeakReference ref )
  {
    this.loginFlow = fragment;
    this.activityRef = ref;
  }

  @Override
  public void onFail( final ApiError error )
  {
    loginFlow.postToActivity( new Runnable()
    {
      @Override
      public void run()
      {
        // The progress dialog is not dismissed on this path.
        if ( error.code == UserSession.ErrorCode.__alreadyLoggedIn__.getCode() )
        {
          BWApplication.LogoutCallback callback = new BWApplication.LogoutCallback()
          {
            @Override
            public void onComplete( boolean isLoggedOut )
            {
              // The retry is posted whatever isLoggedOut reports.
              loginFlow.postToActivity( new Runnable()
              {
                @Override
                public void run()
                {
                  LoginFragment.attemptLogin( loginFlow );
                }
              } );
            }

          };
          loginFlow.getBWApplication().logout( callback );
        }
        else
        {
          loginFlow.dismissProgressDialog();
          FragmentActivity activity = loginFlow.getActivity();
          if ( activity == null )
          {
            return;
          }
          // A null message becomes an empty string, so the dialog still opens under the generic
          // title.
          String message = error.message != null ? error.message : "";
          AppUtils.showOkDialog( activity, loginFlow.getResources().getString( R.string.something_went_wrong ), message, null );
        }
      }
    } );

  }

  @Override
  public void onSuccess()
  {
    loginFlow.postToActivity( new Runnable()
    {
      @Override
      public void run()
      {
        DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener()
        {
          @Override
          public void onDismiss( DialogInterface dialog )
          {
            Activity activity = (FragmentActivity) activityRef.get();
            if ( activity == null )
            {
              return;
            }
            Intent intent = new Intent( activity, LauncherActivity.class );
            // CLEAR_TOP with SINGLE_TOP reuses an existing LauncherActivity in the task and closes
            // the activities above it. The "stay" animation pair is used for both directions of
            // the transition.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            activity.startActivity( intent );
            activity.overridePendingTransition( R.anim.stay, R.anim.stay );
            activity.finish();
          }
        };

        loginFlow.dismissProgressDialog();

        FragmentActivity activity = (FragmentActivity) activityRef.get();
        // instanceof is also false for null, so a cleared reference or another activity type ends
        // here with no navigation.
        if ( activity instanceof BaseTtActivity == false )
        {
          return;
        }

        ( (BaseTtActivity) activity ).getSessionManager().isRegistered();

        // Runs the navigation at once instead of on a dialog's dismissal. The listener never reads
        // its dialog argument, so null is passed.
        dismissListener.onDismiss( null );
      }
    } );

  }

}
