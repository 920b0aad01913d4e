/*
 * Sends account requests (easy registration, full registration and password reset) as JSON POSTs
 * to a host chosen from the app's build target and area. The constructor picks the hosts once.
 * Each request builds its body from a string map with Body and takes the content type and api key
 * headers from Hdrs. It reports the outcome to the caller's callback from inside the HTTP client's
 * response callback. The two register calls also store the returned access token in the shared
 * token field.
 */
package com.mivaren.auth;

import android.content.Context;

import app.log.DiagLog;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Data;
import com.mivaren.context.Diag;
import com.mivaren.http.Client;
import com.mivaren.http.HttpCallback;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMgr {
    private static final String TAG = "UserMgr";

    // Credentials
    private final String apiKey;
    /**
     * Empty until a registration succeeds; each later successful registration overwrites it.
     */
    private String token = "";

    private final String hostPersonal;
    private final String hostUS;
    private final Client client;

    public static interface RegisterCB {
        void OnSuccess(int group, String token, boolean invited);
        void OnFail(int error);
    }

    public static interface JoinGroupCB {
        void OnSuccess(int group);
        void OnFail(int error);
    }

    public UserMgr(Context context, String apiKey) {
        this.client = new Client(context);
        this.apiKey = apiKey;

        // Only the target "REL" selects the production hosts; any other target uses the
        // development ones.
        boolean rel = Data.Target(context).equals("REL");
        hostUS = rel ? "https://api.example": "https://api-dev.example";

        // Area "EU" gets its own personal host; "US" and any other value fall through to the same
        // host as hostUS.
        switch(Data.Area(context)) {
            case "EU":
                hostPersonal = rel ? "https://eu.api.example" : "https://eu.api-dev.example";
                break;
            case "US":
            default:
                hostPersonal = hostUS;
                break;
        }
    }

    private Map<String, String> Hdrs() {
        Map<String, String> hdrs = new HashMap<>();
        hdrs.put("Content-Type", "application/json");
        hdrs.put("api-key", apiKey);

        return hdrs;
    }

    /**
     * Each entry becomes a JSON string field; an entry whose put throws is logged and left out
     * while the rest are still sent.
     */
    private byte[] Body(Map<String, String> params) {
        JSONObject json = new JSONObject();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Uses the platform default charset, which is UTF-8 on Android.
        return json.toString().getBytes();
    }

    public void EasyRegister(final String uuid, final String password, final RegisterCB cb) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uuid);
        params.put("password", password);

        String url = DiagLog.appendToString(new StringBuilder(), hostPersonal, "/v1/identity-easy-register");
        client.Post(url, Client.NO_PARAMS, Hdrs(), Body(params), new HttpCallback() {
            @Override
            public void Call(int code, String err, String message, Map<String, List<String>> headers) {
                // Any status other than 200, other 2xx codes included, is reported as a failure
                // with the status code as the error.
                if (code != HttpURLConnection.HTTP_OK) {
                    cb.OnFail(code);
                } else {
                    try {
                        JSONObject json = new JSONObject(message);

                        // A missing "id" gives group 0, but a missing accessToken or
                        // isClientActivated throws and ends in OnFail(0), so 0 marks a malformed
                        // response rather than an HTTP status.
                        int group = json.optInt("id", 0);
                        // Stored before isClientActivated is read, so a response lacking that flag
                        // still updates token before OnFail is called.
                        token = json.getString("accessToken");

                        boolean invited = json.getBoolean("isClientActivated");

                        cb.OnSuccess(group, token, invited);
                    } catch (JSONException e) {
                        Diag.e(TAG, DiagLog.startBuilder("Error parsing response ").append(e.toString()).toString());
                        cb.OnFail(0);
                    }
                }
            }
        });
    }

    /**
     * Same flow as EasyRegister, but it also sends first name, last name and phone, and does not
     * read an activation flag.
     */
    public void RegisterUser(final String uuid, final String password, final String firstName,
                             final String lastName, final String phone, final RegisterCB cb) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uuid);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName", lastName);
        params.put("phone", phone);

        String url = DiagLog.appendToString(new StringBuilder(), hostPersonal, "/v1/identity-register");
        client.Post(url, Client.NO_PARAMS, Hdrs(), Body(params), new HttpCallback() {
            @Override
            public void Call(int code, String err, String message, Map<String, List<String>> headers) {
                if (code != HttpURLConnection.HTTP_OK) {
                    cb.OnFail(code);
                } else {
                    try {
                        JSONObject json = new JSONObject(message);

                        int group = json.optInt("id", 0);
                        token = json.getString("accessToken");

                        // invited is always true on this path.
                        cb.OnSuccess(group, token, true);
                    } catch (JSONException e) {
                        Diag.e(TAG, DiagLog.startBuilder("Error parsing response ").append(e.toString()).toString());
                        cb.OnFail(0);
                    }
                }
            }
        });
    }

    /**
     * Only the status code matters: 200 calls OnSuccess, and any other code calls OnFail with an
     * empty message; the response body is never read.
     */
    public void ResetPassword(final String uuid, final CompletionListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("username", uuid);

        String url = DiagLog.appendToString(new StringBuilder(), hostPersonal, "/v1/identity-send-password-reset");
        client.Post(url, Client.NO_PARAMS, Hdrs(), Body(params), new HttpCallback() {
            @Override
            public void Call(int code, String err, String message, Map<String, List<String>> headers) {
                if (code != HttpURLConnection.HTTP_OK) {
                    listener.OnFail(code, "");
                } else {
                    listener.OnSuccess();
                }
            }
        });
    }

}
