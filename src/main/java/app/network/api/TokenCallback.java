/*
 * Retrofit callback for token calls returning Authentication; it routes the outcome through
 * ApiClient's static handlers to an ApiCallback, with no token storage of its own.
 */
package app.network.api;

import app.network.core.ApiCallback;

import com.talvolia.datamodel.Authentication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenCallback implements Callback<Authentication> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public TokenCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<Authentication> call, Response<Authentication> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    /**
     * Any throwable yields the same ApiError carrying only the fallback message.
     */
    @Override
    public void onFailure(Call<Authentication> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
