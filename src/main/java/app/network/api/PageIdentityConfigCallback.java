/*
 * Delivers a PageIdentityConfig body to an ApiCallback on success; non-2xx responses and failures
 * are turned into ApiError by ApiClient's static handlers.
 */
package app.network.api;

import app.network.core.ApiCallback;

import com.talvolia.datamodel.PageIdentityConfig;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageIdentityConfigCallback implements Callback<PageIdentityConfig> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public PageIdentityConfigCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    /**
     * Success follows Retrofit's isSuccessful, so any 2xx status passes, and the body handed on
     * may be null.
     */
    @Override
    public void onResponse(Call<PageIdentityConfig> call, Response<PageIdentityConfig> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    @Override
    public void onFailure(Call<PageIdentityConfig> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
