/*
 * Bridges a SessionManager account result to the RegisterSuccessCallback holder: on either outcome
 * it first reloads the theme through holder.manager.manager, and it calls
 * holder.callback.onSuccess only after the ThemeManager reports done.
 */
package app.service;

import app.network.core.ApiError;

public class AccountCallbackAdapter implements SessionManager.AccountCallback {
    public final RegisterSuccessCallback holder;

    public AccountCallbackAdapter(RegisterSuccessCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess() {
        holder.manager.manager.loadTheme(new ThemeManager.DoneListener() {
            @Override public void done() {
                holder.callback.onSuccess();
            }
        });
    }

    @Override
    public void onFail(ApiError error) {
        holder.manager.manager.loadTheme(new ThemeManager.DoneListener() {
            @Override public void done() {
                holder.callback.onSuccess();
            }
        });
    }
}
