/*
 * Delivers a PageIdentityExtraField body to an ApiCallback when the response succeeds; error
 * statuses and transport failures become ApiError through ApiClient's shared handlers.
 */
package app.network.api;

import app.network.core.ApiCallback;

import com.talvolia.datamodel.PageIdentityExtraField;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageIdentityExtraFieldCallback implements Callback<PageIdentityExtraField> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public PageIdentityExtraFieldCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    /**
     * An error body without a message is reported with the status code and the client's fallback
     * network error text.
     */
    @Override
    public void onResponse(Call<PageIdentityExtraField> call, Response<PageIdentityExtraField> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    @Override
    public void onFailure(Call<PageIdentityExtraField> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
