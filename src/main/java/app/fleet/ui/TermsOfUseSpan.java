/*
 * Clickable text span on the sign-up screen that opens the terms of use URL held by the activity's
 * theme manager in a web view dialog titled with the terms of use menu string.
 */
package app.fleet.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.util.AppUtils;

import com.talvolia.activities.SignUpOrLoginActivity;

import org.aaafoundation.fleet.R;

public class TermsOfUseSpan extends ClickableSpan
{
    public final SignUpOrLoginActivity activity;

    public TermsOfUseSpan(SignUpOrLoginActivity activity)
    {
        super();

        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        AppUtils.showWebViewDialog(activity,
                activity.getResources().getString(R.string.terms_of_use_menu),
                activity.themeManager.termsUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        // super is not called, so the span is underlined without the link colour ClickableSpan
        // would apply.
        ds.setUnderlineText(true);
    }

}
