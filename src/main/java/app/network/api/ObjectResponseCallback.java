/*
 * Passes untyped Retrofit results to an ApiCallback through ApiClient.handleResponse and
 * handleFailure, which also cancel the finished call.
 */
package app.network.api;

import app.network.core.ApiCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectResponseCallback implements Callback<Object> {

    public final ApiClient apiClient;
    public final ApiCallback callback;

    public ObjectResponseCallback(ApiClient apiClient, ApiCallback callback) {
        this.apiClient = apiClient;
        this.callback = callback;
    }

    /**
     * Any 2xx status counts as success; other statuses are reported with their code.
     */
    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        ApiClient.handleResponse(apiClient, call, callback, response);
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
        ApiClient.handleFailure(apiClient, call, callback, t);
    }
}
