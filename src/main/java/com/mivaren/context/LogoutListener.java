package com.mivaren.context;

/**
 * Called once the engine has dropped the logged-out user's data.
 */
public interface LogoutListener {
    void onLoggedOut();
}
