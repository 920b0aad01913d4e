/*
 * Builds a feedback screen with up to three tappable rows: send feedback, share the app and rate
 * the app. initWithServices fills the header and scroll layouts with fragments, giving each row
 * the ordinal of a FeedbackOption as its id. onSelected maps that id back through
 * FeedbackOption.values() to send an email, share a store link, or open the store page. appConfig,
 * set in initWithServices, supplies the app name and support email, so both the rows and the taps
 * rely on it being set first.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.net.Uri;

import app.util.AppUtils;

import app.core.IntSelectionListener;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.FeedbackDialogClickListener;

import app.service.ServiceFactory;
import app.service.SessionManager;
import app.service.ThemeManager;

import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.SubHeaderFragment;
import app.ui.TextRowFragment;

import org.aaafoundation.fleet.R;

public class FeedbackActivity extends BaseTtActivity implements IntSelectionListener
{
    public ThemeManager appConfig;

    @Override public void loadData()
    {

    }

    @Override public void initWithServices(ServiceFactory serviceLocator)
    {
        appConfig = (ThemeManager)getServiceLocator().getService(29);
        SessionManager sessionManager = getSessionManager();
        // Both layouts are cleared before fragments are added, so running init again rebuilds the
        // screen instead of appending duplicates.
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.feedback), true));
        scrollLayout.removeAllViews();

        SubHeaderFragment headerFragment = SubHeaderFragment.newBackgroundInstance(false);
        commitFragment(scrollLayout.getId(), headerFragment, null);

        // Each row is followed by a divider except rate, which is last.
        if (sessionManager.canShowContact())
        {
            TextRowFragment textRow = TextRowFragment.newInstance(FeedbackOption.feedback.ordinal(), getResources().getString(R.string.send_feedback), true);
            commitFragment(scrollLayout.getId(), textRow, null);
            DividerFragment dividerFragment = new DividerFragment();
            commitFragment(scrollLayout.getId(), dividerFragment, null);
        }
        // Share and rate rows appear only when the meta boolean public.deployment.enable is true,
        // which is the default when it is unset.
        if (AppUtils.getMetaBoolean(getApplicationContext(), "public.deployment.enable", true))
        {
            if (sessionManager.canShowShareApp())
            {
                TextRowFragment textRow = TextRowFragment.newInstance(FeedbackOption.share.ordinal(), getResources().getString(R.string.share) + " " + appConfig.appName, true);
                commitFragment(scrollLayout.getId(), textRow, null);
                DividerFragment dividerFragment = new DividerFragment();
                commitFragment(scrollLayout.getId(), dividerFragment, null);
            }
            if (sessionManager.canShowRateApp())
            {
                TextRowFragment textRow = TextRowFragment.newInstance(FeedbackOption.rate.ordinal(), getResources().getString(R.string.rate) + " " + appConfig.appName, true);
                commitFragment(scrollLayout.getId(), textRow, null);
            }
        }
    }

    /**
     * Refreshing leaves this screen, going back with a slide-out animation.
     */
    @Override public void refreshViews()
    {
        onBackPressed();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    /**
     * The integer must be a FeedbackOption ordinal; values()[integer] throws for an out-of-range
     * value.
     */
    @Override public void onSelected(int integer)
    {
        switch (FeedbackOption.values()[integer])
        {
            case feedback:
                String coordinatorEmail = appConfig.supportEmail;
                // With no support email (null or empty), an OK dialog shows the contact_manager
                // text instead, and FeedbackDialogClickListener handles its button.
                if (coordinatorEmail != null && !coordinatorEmail.isEmpty())
                {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{coordinatorEmail});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback));
                    // message/rfc822 narrows the chooser to apps that handle email messages.
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.choose_application)));
                }
                else
                    AppUtils.showOkDialog(this, getResources().getString(R.string.send_feedback), getResources().getString(R.string.contact_manager), new FeedbackDialogClickListener(this));
                break;
            case share:
                Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appConfig.appName);
                // The shared text is the download prompt, a blank line, and the Play Store web
                // link for this package.
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.download_from_here) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose_application)));
                break;
            case rate:
                Uri appStoreUri = Uri.parse("market://details?id=" + getPackageName());
                Intent appStoreIntent = new Intent(Intent.ACTION_VIEW , appStoreUri);
                try
                {
                    startActivity(appStoreIntent);
                    overridePendingTransition(R.anim.bottom_slide_in, R.anim.stay);
                }
                catch (Exception ex)
                {
                    AppUtils.openUri(this, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                }
                break;
        }
    }

    /**
     * Order matters: row ids are these ordinals, so reordering changes which action a row
     * triggers.
     */
    public enum FeedbackOption
    {
        feedback,
        share,
        rate,
        diag
    }
}
