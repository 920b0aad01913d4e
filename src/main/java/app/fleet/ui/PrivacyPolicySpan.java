/*
 * Clickable text span on the sign-up screen that opens the privacy policy URL held by the
 * activity's theme manager in a web view dialog titled with the privacy policy menu string.
 */
package app.fleet.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtils;

import com.talvolia.activities.SignUpOrLoginActivity;

import org.aaafoundation.fleet.R;

public class PrivacyPolicySpan extends ClickableSpan
{
    public final SignUpOrLoginActivity activity;

    public PrivacyPolicySpan(SignUpOrLoginActivity activity)
    {
        super();

        this.activity = activity;
    }


    @Override
    public void onClick(View view)
    {
        AppUtils.showWebViewDialog(activity,
                activity.getResources().getString(R.string.privacy_policy_menu),
                activity.themeManager.privacyUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // super is not called, so the text is underlined but does not get the link colour
        // ClickableSpan would apply.
        ds.setUnderlineText(true);
    }

}
