/*
 * Forwards a UserAccount response to an ApiCallback: the body on success, otherwise an ApiError
 * built by ApiClient's shared static handlers.
 */
package app.network.api;

import app.network.core.ApiCallback;

import com.talvolia.datamodel.UserAccount;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAccountCallback implements Callback<UserAccount> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public UserAccountCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    /**
     * A non-2xx response keeps its status code and uses the server's message when present.
     */
    @Override
    public void onResponse(Call<UserAccount> call, Response<UserAccount> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    @Override
    public void onFailure(Call<UserAccount> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
