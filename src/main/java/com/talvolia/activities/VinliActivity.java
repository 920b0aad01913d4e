/*
 * Makes sure the Vinli diagnostics service (service 28) has a token, then leaves the screen. If a
 * token is already cached, it closes at once through refreshViews. Otherwise it shows progress and
 * enqueues a token request on the data service's ApiClient, wrapped in a VinliTokenRequestCallback
 * and a VinliCallback tied to this activity. A successful login closes the screen; a failed one
 * does nothing here.
 */
package com.talvolia.activities;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.VinliCallback;
import app.network.core.ApiError;
import app.network.api.VinliLoginCallAdapter;
import app.network.api.ApiClient;
import app.service.ServiceFactory;
import app.service.VinliTokenRequestCallback;
import app.service.VinliTokenService;
import app.ui.HeaderFragment;
import app.ui.VinliLoginFragment;

import org.aaafoundation.fleet.R;

public class VinliActivity extends BaseTtActivity implements VinliLoginFragment.LoginListener {

    public VinliTokenService diagnostics;

    @Override
    public void initWithServices(ServiceFactory factory) {
        diagnostics = (VinliTokenService) factory.getService(28);

        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.vinli_diagnostics),true));
        if (diagnostics.token != null) {
            refreshViews();
        } else {
            showProgress();
            // Request a token; the result comes back through the login listener
            VinliTokenService tokenService = diagnostics;
            VinliCallback callback = new VinliCallback(this);
            ApiClient apiClient = tokenService.dataService.apiClient;
            VinliTokenRequestCallback tokenCallback = new VinliTokenRequestCallback(tokenService, callback);
            ApiClient authClient = apiClient;
            // tokenService, apiClient and authClient refer to the same objects; the request sends
            // the client's current auth token, and enqueue runs it asynchronously.
            authClient.service.requestToken(authClient.getAuthToken()).enqueue(new VinliLoginCallAdapter(authClient, tokenCallback));
        }


        bottomLayout.removeAllViews();
    }

    @Override
    public void refreshViews() {
        this.onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }


    @Override
    public void onLoginSucceeded() {
        refreshViews();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onLoginFailed(ApiError apiError) {

    }

    @Override
    public void loadData() {

    }

}
