/*
 * Shows the jobs section: a header with an add icon and a job filter, a job list in the middle,
 * and a divider plus tab buttons at the bottom. Filter changes go from the filter fragment through
 * onFilterChanged into the job list. loadData opens a template chooser dialog; its fragment is
 * added with no container and removed again when the dialog closes. A local receiver for
 * job-create broadcasts is registered when fragments resume and unregistered on pause, and the
 * field doubles as the marker that a receiver is registered.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.core.Section;
import app.ui.DividerFragment;
import app.ui.FilterFragment;
import app.ui.HeaderFragment;
import app.ui.JobListFragment;
import app.ui.TabButtonsFragment;
import app.ui.TemplateListFragment;
import app.service.ServiceFactory;
import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.JobCreateReceiver;

import com.talvolia.datamodel.BWJobFilter;

import java.lang.ref.WeakReference;

import org.aaafoundation.fleet.R;

public class JobsActivity extends BaseTtActivity implements FilterFragment.FilterChangeListener {

    public BroadcastReceiver jobCreateReceiver;
    // dialog used only for template chooser
    public AlertDialog jobTemplateDialog;
    public JobListFragment jobsFragment;

    @Override
    public void initWithServices(ServiceFactory services) {
        state = Section.JOBS;

        // Init top Layout
        topLayout.removeAllViews();

        // Add toolbarHeader
        addToHeader(HeaderFragment.newInstanceWithIcon(getResources().getString(R.string.jobs), false, R.drawable.ic_add_black_24dp));

        addToHeader(new FilterFragment());

        middleLayout.removeAllViews();
        // Kept in a field because onFilterChanged reloads through it, so a filter change before
        // initWithServices has run would find it null.
        jobsFragment = new JobListFragment();

        addToMiddle(jobsFragment);

        // bottom buttons
        bottomLayout.removeAllViews();
        DividerFragment divider = new DividerFragment();
        commitFragment(bottomLayout.getId(), divider, null);

        TabButtonsFragment tab = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), tab, null);

        showGpsWarning();
        showPowerSavingWarning();
        showPushNotifWarning();
        refreshLogin();

    }

    @Override
    public void loadData() {
        // At most one chooser is open at a time: the field is set when the dialog is shown and
        // cleared only by its dismiss listener.
        if (this.jobTemplateDialog != null) return;

        final TemplateListFragment chooseTemplateFragment = new TemplateListFragment();
        chooseTemplateFragment.setArguments(new Bundle());

        FragmentManager m = getSupportFragmentManager();
        FragmentTransaction ft = m.beginTransaction();
        // Container id 0 adds the fragment without placing its view in any layout, so the view can
        // be handed to the dialog. executePendingTransactions runs the add at once, so getView is
        // ready below.
        ft.add(0, chooseTemplateFragment, null);
        ft.commit();
        m.executePendingTransactions();

        final View contentView = chooseTemplateFragment.getView();
        // If the fragment gave no view, no dialog is shown and jobTemplateDialog stays null, so
        // the next loadData tries again.
        if (contentView == null) return;

        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the resize runs only once. Setting layout params causes another
                // layout pass, which would otherwise call this again.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float perc = 0.5f;
                DisplayMetrics md = getResources().getDisplayMetrics();
                // Half the screen height: a screen 1920 px tall gives Math.round(960.0) = 960 px.
                int height = Math.round(md.heightPixels * perc);
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                lp.height = height;
                contentView.setLayoutParams(lp);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog.Builder params = builder;
        params.setTitle(getString(R.string.Choose_a_job_template));
        params.setView(contentView);
        params.setCancelable(true);
        builder.setNegativeButton(getString(R.string.cancel), null);

        this.jobTemplateDialog = builder.show();
        // The dismiss listener reaches the activity only through a weak reference, so the dialog
        // does not keep it strongly reachable. If the activity is gone, the cleanup is skipped.
        final WeakReference<Activity> wrActivity = new WeakReference<>(this);

        this.jobTemplateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                JobsActivity activity = (JobsActivity) wrActivity.get();
                if (activity == null) return;
                FragmentManager m = activity.getSupportFragmentManager();
                FragmentTransaction ft = m.beginTransaction();
                ft.remove(chooseTemplateFragment);
                ft.commit();
                m.executePendingTransactions();
                // Clearing the field lets loadData build a new chooser.
                activity.jobTemplateDialog = null;
            }
        });
    }

    @Override
    public void onFilterChanged(BWJobFilter filter) {
        jobsFragment.loadJobs(filter);
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void onPause() {

        // Dismissing here also fires the dismiss listener, which removes the chooser fragment and
        // clears the field.
        if (this.jobTemplateDialog != null && this.jobTemplateDialog.isShowing())
            this.jobTemplateDialog.dismiss();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.jobCreateReceiver);
        this.jobCreateReceiver = null;

        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();

        IntentFilter jobCreateFilter = new IntentFilter();
        jobCreateFilter.addAction("com.talvolia.broadcast.JOB_CREATE");

        // The receiver was nulled in onPause, so a fresh one is made here. The null check keeps
        // repeated resumes without a pause from registering a second receiver.
        if (this.jobCreateReceiver == null) {
            this.jobCreateReceiver = new JobCreateReceiver(this);
            LocalBroadcastManager.getInstance(this).registerReceiver(this.jobCreateReceiver, jobCreateFilter);
        }

    }
}
