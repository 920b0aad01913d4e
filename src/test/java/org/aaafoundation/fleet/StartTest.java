package org.aaafoundation.fleet;

import android.Manifest;
import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.ui.TabButtonsFragment;

import com.talvolia.activities.SignUpOrLoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        signUp("ann@example.com", "secret-pw1");
        backend().account("ann@example.com").fields.put(1, "1234");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION);
        screens.launch();
        screens.until(a -> a instanceof FragmentActivity && ((FragmentActivity) a).getSupportFragmentManager().getFragments()
                .stream().anyMatch(f -> f instanceof TabButtonsFragment), 20000);
    }
}
