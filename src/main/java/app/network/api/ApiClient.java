/*
 * Builds the two Retrofit service proxies the app uses, choosing hosts from the build environment,
 * a regional manifest entry and an optional system property. The constructor resolves URLs and
 * certificate pins, then calls createService twice. Each client's interceptor adds fixed headers.
 * On a 401 for a request that already carried Authorization, it logs in again through refreshToken
 * and retries once. refreshToken and getAuthToken reach the stored session by casting
 * sessionProvider to SessionCallback, so the provider passed in must be one. The static handlers
 * turn Retrofit outcomes into ApiCallback successes or ApiError failures.
 */
package app.network.api;

import android.content.Context;
import android.os.Build;

import app.core.AppConfig;
import app.core.UserSession;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.network.tls.Tls12SocketFactory;
import app.service.SessionCallback;
import app.util.AppUtils;

import com.talvolia.datamodel.Authentication;
import com.talvolia.network.tl.body.ErrorResponse;
import com.talvolia.network.tl.body.LoginRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.gson.Gson;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.RealInterceptorChain;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.aaafoundation.fleet.R;

public class ApiClient {

    /**
     * Localized fallback text, used by handleResponse when the error body has no message and by
     * handleFailure for every transport failure.
     */
    public String networkErrorMessage;
    public String baseUrl;
    /**
     * Host for euService; it equals baseUrl unless the region is EU or the system property
     * overrides both.
     */
    public String activeBaseUrl;
    public ProfileApi service;
    /**
     * AuthApi proxy on activeBaseUrl; refreshToken also uses it to log in again.
     */
    public AuthApi euService;
    // the names callers use for the same two services
    public ProfileApi api, identityService, vinliApi;
    public AuthApi accountService;
    public SessionProvider sessionProvider;

    /**
     * URLs and pinners must be settled before the two createService calls at the end, which
     * capture them into their clients.
     */
    public ApiClient(Context context, SessionProvider sessionProvider) {
        try {
            // Asks Google Play Services to update the platform security provider; both failures
            // are swallowed, so construction continues with the existing provider.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
        } catch (GooglePlayServicesNotAvailableException e) {
            // Thrown when Google Play Services is not available.
        }

        this.sessionProvider = sessionProvider;

        networkErrorMessage = context.getResources().getString(R.string.network_error);

        // Only the REL environment selects the production host; any other value uses the
        // development host.
        boolean release = (AppConfig.getEnvironment(context) == AppConfig.Environment.REL);
        baseUrl = release ? "https://backend.example" : "https://backend-dev.example";
        activeBaseUrl = baseUrl;

        // Stripping the scheme leaves the bare host name that CertificatePinner expects.
        String hostname = baseUrl.replace("https://", "");
        String pin1 = "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=";

        CertificatePinner certificatePinner =
                new CertificatePinner.Builder()
                        .add(hostname, pin1)
                        .build();
        // Starts as the default pinner; only the EU branch replaces it.
        CertificatePinner activeCertificatePinner = certificatePinner;

        String region = AppUtils.getMetaString(context, "com.tourmalinelabs.area");
        // A missing entry is treated as an empty string, so only an exact, case-sensitive "EU"
        // selects the EU region; anything else, "eu" included, falls to US.
        AppConfig.Region area = !(region == null ? "" : region).equals("EU") ? AppConfig.Region.US : AppConfig.Region.EU;
        switch (area) {
            // default shares the US branch, leaving activeBaseUrl equal to baseUrl.
            default:
            case US:
                break;
            case EU:
                // In EU only the AuthApi service moves to the regional host; ProfileApi stays on
                // baseUrl.
                activeBaseUrl = release ? "https://backend.eu.example" : "https://backend-dev.eu.example";
                activeBaseUrl.replace("https://", "");

                // the pin stays bound to the default host name
                activeCertificatePinner =
                        new CertificatePinner.Builder()
                                .add(hostname, pin1)
                                .build();
                break;
        }

        // The system property fleet.backend.url, when set, points both services at a stand-in
        // server; the pins above stay bound to the fixed hosts.
        String backendUrl = System.getProperty("fleet.backend.url");
        // Applied after region selection, so it takes precedence over the EU host.
        if (backendUrl != null) {
            baseUrl = activeBaseUrl = backendUrl;
        }

        String apiKey = AppConfig.getApiKey(context);

        service = createService(baseUrl, certificatePinner, ProfileApi.class, apiKey);
        euService = createService(activeBaseUrl, activeCertificatePinner, AuthApi.class, apiKey);
        api = identityService = vinliApi = service;
        accountService = euService;
    }

    /**
     * Each call builds its own OkHttpClient, so the two services get separate clients; apiKey is
     * captured by the interceptor and sent on each request.
     */
    public final <T> T createService(String baseUrl, CertificatePinner certificatePinner, Class<T> service, String apiKey) {

        Interceptor headerInterceptor  = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The four-argument proceed below hands on the chain's current stream allocation,
                // stream and connection, which needs OkHttp's own chain type.
                RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
                Response response;
                Request request = realInterceptorChain.request();
                // addHeader appends, so a header of the same name already on the request is kept
                // alongside these.
                Request newRequest = request.newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .addHeader("api-key", apiKey)
                        .addHeader("BW-Version", "16.0.21021600.278")
                        .addHeader("CK-Version", "16.0.21021600")
                        .build();
                response = realInterceptorChain.proceed(newRequest, realInterceptorChain.streamAllocation(), realInterceptorChain.httpStream(), (RealConnection) realInterceptorChain.connection());
                // A 401 on a request without Authorization is returned as-is, with no refresh
                // attempt.
                if (response.code() == 401 && newRequest.header("Authorization") != null) {
                    String token = refreshToken();
                    // A null or empty token leaves the original 401 response to be returned, still
                    // open.
                    if (!AppUtils.isNullOrEmpty(token)) {
                        // The first response is closed before the retry. removeHeader then
                        // addHeader replaces all prior Authorization values with the token exactly
                        // as login returned it.
                        response.close();
                        newRequest = newRequest.newBuilder()
                                .removeHeader("Authorization")
                                .addHeader("Authorization", token)
                                .build();
                        response = realInterceptorChain.proceed(newRequest, realInterceptorChain.streamAllocation(), realInterceptorChain.httpStream(), (RealConnection) realInterceptorChain.connection());
                    }
                }
                return response;
            }
        };

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.interceptors().add(headerInterceptor);
        // Each 30-second limit applies separately to connecting, reading and writing.
        httpClient.connectTimeout(30, TimeUnit.SECONDS);
        httpClient.readTimeout(30, TimeUnit.SECONDS);
        httpClient.writeTimeout(30, TimeUnit.SECONDS);
        httpClient.certificatePinner(certificatePinner);

        // Below Lollipop the client gets a TLS 1.2 context wrapped in Tls12SocketFactory and a
        // connection spec allowing only TLS 1.2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");

                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the system's default trusted certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                X509TrustManager trustManager = null;
                // OkHttp needs an X509TrustManager alongside the socket factory; the first one
                // found is used, and finding none is an error.
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                if (trustManager == null)
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));

                sc.init(null, trustManagers, null);

                httpClient.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec connectionSpec = new ConnectionSpec.Builder(ConnectionSpec.RESTRICTED_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                httpClient.connectionSpecs(Collections.singletonList(connectionSpec));
            } catch (Exception e) {
                throw new IllegalStateException("Error while setting TLS 1.2");
            }
        }

        // baseUrl must parse as an HTTP URL or the Retrofit builder throws; Gson converts bodies
        // both ways.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(httpClient.build())
                .build();

        return retrofit.create(service);
    }

    // logs in again with the stored credentials; returns the new token or null
    private String refreshToken() {

        // Runs synchronously with execute() on the thread of the intercepted request, through
        // euService and its own header interceptor.
        String token = null;

        try {
            retrofit2.Response<Authentication> auth = euService.login(new LoginRequest(((SessionCallback) sessionProvider).session.settings.getUsername(),
                    ((SessionCallback) sessionProvider).session.settings.getPassword())).execute();

            // Success stores the new token in the session settings. A 400 calls onFinished(true),
            // while any other status or an IOException calls onFinished(false). Those cases return
            // null, so the interceptor hands back the 401.
            if (auth.isSuccessful()) {
                token = auth.body().getToken();
                ((SessionCallback) sessionProvider).session.settings.setToken(token);
            } else if (auth.code() == 400) {
                ((SessionCallback) sessionProvider).onFinished(true);
            } else {
                ((SessionCallback) sessionProvider).onFinished(false);
            }
        } catch (IOException e) {
            ((SessionCallback) sessionProvider).onFinished(false);
        }

        return token;
    }

    /**
     * cancel() runs first on the already completed call. Success passes the converted body, which
     * may be null. Otherwise the error body's message is used if non-empty. For example, a 404
     * whose body has no message yields ApiError(404, networkErrorMessage).
     */
    public static void handleResponse(ApiClient apiClient, Call call, ApiCallback callback, retrofit2.Response response) {
        call.cancel();
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
        } else {
            String json = null;
            try {
                //noinspection ConstantConditions
                if (response.errorBody() != null) {
                    json = response.errorBody().string();
                }
            } catch (IOException e) {
            }

            ErrorResponse error = ErrorResponse.fromJson(json);

            String message = error.getMessage();

            callback.onFailure(new ApiError(response.raw().code(), AppUtils.isNullOrEmpty(message) ?
                    apiClient.networkErrorMessage : message));
        }
    }

    /**
     * The throwable is not inspected; each failure yields the same ApiError, built from the
     * fallback message alone.
     */
    public static void handleFailure(ApiClient apiClient, Call call, ApiCallback callback, Throwable t) {
        call.cancel();
        callback.onFailure(new ApiError(apiClient.networkErrorMessage));
    }

    // stored token, or an empty string when none is set
    public final String getAuthToken() {
        // Each read of token holds the settings lock. The second read fetches settings again, so a
        // token cleared between the reads still gives an empty string.
        UserSession userSession = ((SessionCallback) sessionProvider).session.settings;
        String token;
        synchronized (userSession) {
            token = userSession.token;
        }
        String result;
        if (AppUtils.isNullOrEmpty(token)) {
            result = "";
        } else {
            UserSession currentSession = ((SessionCallback) sessionProvider).session.settings;
            synchronized (currentSession) {
                result = AppUtils.isNullOrEmpty(currentSession.token) ? "" : currentSession.token;
            }
        }
        return result;
    }

    /**
     * These three aliases return exactly getAuthToken's value, with no scheme prefix added.
     */
    public final String authHeader() { return getAuthToken(); }

    public final String authToken() { return getAuthToken(); }

    public final String getAuthHeader() { return getAuthToken(); }

    /**
     * Declares no methods; ApiClient casts it to SessionCallback wherever it needs the session.
     */
    public interface SessionProvider {
    }
}
