/*
 * Declares the Retrofit endpoints for account and identity calls. Retrofit builds the
 * implementation, and each method returns a Call that does nothing until it is executed or
 * enqueued. Paths resolve against the client's base URL. getAccount and putMyIdentity carry the
 * token in the Authorization header, while login, register and password reset send only a request
 * body.
 */
package app.network.api;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface AuthApi
{
	@GET("v1/u")
	Call<UserAccount> getAccount (@Header("Authorization") String authToken);

	@POST("v1/identity-login")
	Call<Authentication> login (@Body LoginRequest body);

	@POST("v1/identity-register")
	Call<Authentication> register (@Body RegisterRequest body);

	@POST("v1/identity-send-password-reset")
	Call<Object> resetPassword (@Body PasswordResetRequest body);

	@PUT("v1/me/identity")
	Call<Object> putMyIdentity (@Header("Authorization") String authToken, @Body PutMyIdentityRequest body);
}
