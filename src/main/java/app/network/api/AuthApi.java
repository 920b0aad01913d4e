package app.network.api;

import com.talvolia.datamodel.Authentication;
import com.talvolia.datamodel.UserAccount;
import com.talvolia.network.tl.body.LoginRequest;
import com.talvolia.network.tl.body.PasswordResetRequest;
import com.talvolia.network.tl.body.PutMyIdentityRequest;
import com.talvolia.network.tl.body.RegisterRequest;

import i.b_2;
import i.j0.a_2;
import i.j0.f_2;
import i.j0.i_2;
import i.j0.o;
import i.j0.p;

/**
 * authToken is sent as given under the name Authorization, with no prefix added here.
 */
public interface AuthApi
{
	@f_2("v1/u")
	b_2<UserAccount> getCurrentUser (@i_2("Authorization") String authToken);

	/**
	 * login, register and sendPasswordReset take no authToken, so they work before sign-in.
	 */
	@o("v1/identity-login")
	b_2<Authentication> login (@a_2 LoginRequest body);

	@o("v1/identity-register")
	b_2<Authentication> register (@a_2 RegisterRequest body);

	/**
	 * The response is typed Object, so callers receive no parsed model.
	 */
	@o("v1/identity-send-password-reset")
	b_2<Object> sendPasswordReset (@a_2 PasswordResetRequest body);

	@p("v1/me/identity")
	b_2<Object> updateIdentity (@i_2("Authorization") String authToken, @a_2 PutMyIdentityRequest body);
}
