/*
 * Declares the Retrofit endpoints for the signed-in user's profile data: theme, the Vinli sign-in,
 * identity fields, score reports and the Twilio token and contact. Every method sends the token in
 * the Authorization header. Each returned Call stays inert until it is executed or enqueued. The
 * response types match the CallAdapter classes in this package.
 */
package app.network.api;

import com.talvolia.datamodel.PageIdentityConfig;
import com.talvolia.datamodel.PageIdentityExtraField;
import com.talvolia.datamodel.PageScoreReportLafargeGroup;
import com.talvolia.datamodel.PageScoreReportLafargePersonal;
import com.talvolia.datamodel.ScoreReportAccuscoreList;
import com.talvolia.datamodel.ThemeBEO;
import com.talvolia.datamodel.VinliToken;
import com.talvolia.messaging.twilio.TwilioToken;
import com.talvolia.messaging.twilio.TwilioUserBEO;
import com.talvolia.network.tl.body.PutIdentityExtraFieldsRequest;
import com.talvolia.network.tl.body.TwilioTokenRequest;
import com.talvolia.network.tl.body.VinliLoginRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface ProfileApi
{
	@GET("v1/me/theme")
	Call<ThemeBEO> getTheme (@Header("Authorization") String authToken);

	/**
	 * Shares its path with login. Only the annotation and the request body differ.
	 */
	@GET("v1/vinli/oauth/login")
	Call<VinliToken> requestToken (@Header("Authorization") String authToken);

	@POST("v1/vinli/oauth/login")
	Call<VinliToken> login (@Header("Authorization") String authToken, @Body VinliLoginRequest body);

	@GET("v1/me/identity-field-config")
	Call<PageIdentityConfig> getIdentityConfig (@Header("Authorization") String authToken);

	/**
	 * Each map entry becomes one query parameter, and an empty map adds none. Retrofit URL-encodes
	 * keys and values and rejects a null key or value with IllegalArgumentException.
	 */
	@GET("v1/me/point-score")
	Call<PageScoreReportLafargePersonal> getPersonalScores (@Header("Authorization") String authToken, @QueryMap Map<String, String> options);

	/**
	 * Returns one page of group score reports, filtered by the same kind of query map.
	 */
	@GET("v1//group-point-score")
	Call<PageScoreReportLafargeGroup> getGroupScoreReports (@Header("Authorization") String authToken, @QueryMap Map<String, String> options);

	/**
	 * Takes no query options; the whole list comes back in one response.
	 */
	@GET("v1/me/accuscore")
	Call<ScoreReportAccuscoreList> getAccuscoreReports (@Header("Authorization") String authToken);

	/**
	 * Shares its path with putIdentityExtraFields, which takes the same token plus a body.
	 */
	@GET("v1/me/identity-field")
	Call<PageIdentityExtraField> getExtraFields (@Header("Authorization") String authToken);

	@PUT("v1/me/identity-field")
	Call<Object> putIdentityExtraFields (@Header("Authorization") String authToken, @Body PutIdentityExtraFieldsRequest body);

	/**
	 * POST that sends both the token header and a TwilioTokenRequest body.
	 */
	@POST("v1/twilio/authenticate/user")
	Call<TwilioToken> createTwilioToken (@Header("Authorization") String authToken, @Body TwilioTokenRequest body);

	/**
	 * A GET with only the token header, so no body is sent despite the method's name.
	 */
	@GET("v1/twilio/contacts/user")
	Call<TwilioUserBEO> createTwilioUser (@Header("Authorization") String authToken);
}
