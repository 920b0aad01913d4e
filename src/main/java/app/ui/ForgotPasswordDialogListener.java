/*
 * Wires the buttons of the password-reset dialog once it is shown. The positive button validates
 * the typed email and marks the field with an error while keeping the dialog open. Otherwise it
 * dismisses the dialog, shows the login fragment's progress dialog and sends a
 * PasswordResetRequest through the account service's API client. Either outcome posts back to the
 * activity to hide the progress and show an OK dialog that ends with the email. The negative
 * button only dismisses.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.aaafoundation.fleet.R;

import app.core.UserSession;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.network.api.ApiClient;
import app.network.api.GenericResponseCallback;

import app.service.ServiceFactory;
import app.util.AppUtils;
import com.talvolia.network.tl.body.PasswordResetRequest;

public class ForgotPasswordDialogListener implements DialogInterface.OnShowListener {
    public final LoginFragment fragment;
    public final AlertDialog dialog;
    public final EditText emailField;
    public final Activity activity;

    public ForgotPasswordDialogListener(LoginFragment fragment, AlertDialog dialog, EditText emailField, Activity activity) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.emailField = emailField;
        this.activity = activity;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The listeners are set in onShow because AlertDialog buttons exist only after show.
        // Replacing the positive listener also replaces the default close-on-click, so a
        // validation error leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The email is trimmed, and blankness is checked before format, so an all-space
                // entry gets the blank-field message rather than the invalid-email one.
                final String email = emailField.getText().toString().trim();
                if (email.isEmpty()) {
                    emailField.setError(fragment.getResources().getString(R.string.can_not_be_blank));
                } else if (!UserSession.isValidEmail(email)) {
                    emailField.setError(fragment.getResources().getString(R.string.invalid_email));
                } else {
                    dialog.dismiss();
                    fragment.showProgressDialog();
                    ServiceFactory services = fragment.getServices();
                    // This is the service-side app.service.UserSession, fetched as service 13 from
                    // the fragment's factory. It is a different type from the app.core.UserSession
                    // used above for email checks.
                    app.service.UserSession accountService = null;
                    if (services != null) {
                        accountService = (app.service.UserSession) services.getService(13);
                    }
                    ApiCallback<Object> callback = new ApiCallback<Object>() {
                        @Override
                        public void onFailure(ApiError error) {
                            // Both callbacks run their UI work through postToActivity, dismiss the
                            // progress dialog shown before the request, and append the email to
                            // the message.
                            fragment.postToActivity(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.dismissProgressDialog();
                                    AppUtils.showOkDialog(activity, fragment.getResources().getString(R.string.password_reset),
                                            fragment.getResources().getString(R.string.failed_to_send_pswd_reset_req) + email, null);
                                }
                            });
                        }

                        @Override
                        public void onSuccess(Object o) {
                            fragment.postToActivity(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.dismissProgressDialog();
                                    AppUtils.showOkDialog(activity, fragment.getResources().getString(R.string.password_reset),
                                            fragment.getResources().getString(R.string.password_reset_req_sent) + email, null);
                                }
                            });
                        }
                    };
                    ApiClient apiClient = accountService.apiClient;
                    PasswordResetRequest request = new PasswordResetRequest(email);
                    // GenericResponseCallback receives the client and the ApiCallback and is what
                    // leads to onSuccess or onFailure above.
                    apiClient.euService.resetPassword(request).enqueue(new GenericResponseCallback(apiClient, callback));
                }
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }
}
