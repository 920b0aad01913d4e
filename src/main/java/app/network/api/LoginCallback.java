/*
 * Retrofit callback for calls returning Authentication: a successful body reaches
 * callback.onSuccess unchanged, while error responses and transport failures become ApiError
 * through ApiClient's static handlers.
 */
package app.network.api;

import app.network.core.ApiCallback;

import com.talvolia.datamodel.Authentication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<Authentication> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public LoginCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Authentication> call, Response<Authentication> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    /**
     * Network or conversion failures land here and carry no HTTP status.
     */
    @Override
    public void onFailure(Call<Authentication> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
