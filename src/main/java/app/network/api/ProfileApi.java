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

import i.b_2;
import i.j0.a_2;
import i.j0.f_2;
import i.j0.i_2;
import i.j0.o;
import i.j0.p;
import i.j0.u;

import java.util.Map;

/**
 * Each authToken goes out as given under Authorization. Callers must supply any scheme prefix
 * themselves.
 */
public interface ProfileApi
{
	@f_2("v1/me/theme")
	b_2<ThemeBEO> getTheme (@i_2("Authorization") String authToken);

	/**
	 * Shares its path with postVinliLogin. Only the annotation and the request body differ.
	 */
	@f_2("v1/vinli/oauth/login")
	b_2<VinliToken> getVinliLogin (@i_2("Authorization") String authToken);

	@o("v1/vinli/oauth/login")
	b_2<VinliToken> postVinliLogin (@i_2("Authorization") String authToken, @a_2 VinliLoginRequest body);

	@f_2("v1/me/identity-field-config")
	b_2<PageIdentityConfig> getIdentityFieldConfig (@i_2("Authorization") String authToken);

	/**
	 * options entries are sent as string name/value pairs. An empty map adds none.
	 */
	@f_2("v1/me/point-score")
	b_2<PageScoreReportLafargePersonal> getPointScore (@i_2("Authorization") String authToken, @u Map<String, String> options);

	@f_2("v1//group-point-score")
	b_2<PageScoreReportLafargeGroup> getGroupPointScore (@i_2("Authorization") String authToken, @u Map<String, String> options);

	@f_2("v1/me/accuscore")
	b_2<ScoreReportAccuscoreList> getAccuscore (@i_2("Authorization") String authToken);

	/**
	 * Shares its path with updateIdentityFields, which takes the same token plus a body.
	 */
	@f_2("v1/me/identity-field")
	b_2<PageIdentityExtraField> getIdentityFields (@i_2("Authorization") String authToken);

	@p("v1/me/identity-field")
	b_2<Object> updateIdentityFields (@i_2("Authorization") String authToken, @a_2 PutIdentityExtraFieldsRequest body);

	/**
	 * Needs both the user's authToken and a TwilioTokenRequest body.
	 */
	@o("v1/twilio/authenticate/user")
	b_2<TwilioToken> authenticateTwilioUser (@i_2("Authorization") String authToken, @a_2 TwilioTokenRequest body);

	@f_2("v1/twilio/contacts/user")
	b_2<TwilioUserBEO> getTwilioContacts (@i_2("Authorization") String authToken);
}
