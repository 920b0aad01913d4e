/*
 * Checks where the app opens: a new user lands on the sign-up-or-login screen with both entry
 * buttons shown, and a returning user reaches the tab screens.
 */
package org.aaafoundation.fleet;

import android.app.Activity;

import com.talvolia.activities.SignUpOrLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class StartTest extends HostTestBase {
    @Test
    public void newUserStartShowsSignUpOrLogin() {
        screens.launch();
        Activity shown = until(SignUpOrLoginActivity.class);
        assertTrue(shown.findViewById(R.id.already_have_an_account).isShown());
        assertTrue(shown.findViewById(R.id.get_Started_now_button).isShown());
    }

    @Test
    public void returningUserStartReachesFirstTab() {
        tabs();
    }
}
