/*
 * Runs the manual activity-recording screen. A toggle starts a manual trip, or, when one is
 * running, stops all of them and asks what to do with the recording. Rows show the sampling rate
 * and the movement type, device position and count parsed from the activity label.
 * initWithServices sets the section, header, tab buttons and warnings. onResumeFragments rebuilds
 * the whole scroll area on every resume, schedules a CollectorLabelUpdater after 500 ms and
 * registers a CollectorMenuReceiver, which onPause removes. currentDriveId links the started trip,
 * or the first running one found on resume, to the dialog's tagging action.
 */
package com.talvolia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.CollectorMenuReceiver;
import app.fleet.ui.CollectorLabelUpdater;
import app.core.Section;
import app.core.ValueChangeListener;
import app.service.ServiceFactory;
import app.main.ui.CollectorHeadFragment;
import app.ui.DividerFragment;
import app.ui.HeaderFragment;
import app.ui.TabButtonsFragment;
import app.ui.ToggleButtonRowFragment;

import app.util.AppUtils;

import com.talvolia.fragments.InfoItemTextFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Drive;

import java.util.ArrayList;
import java.util.UUID;

import org.aaafoundation.fleet.R;

public class CollectorActivity extends BaseTtActivity implements ValueChangeListener {

    public final static int NO_FLAGS = 0;

    public ToggleButtonRowFragment activityToggle;

    public InfoItemTextFragment rateField;
    public InfoItemTextFragment movementField;
    public InfoItemTextFragment positionField;
    public InfoItemTextFragment countField;

    public BroadcastReceiver recordingReceiver;
    /**
     * Id of the manual trip being recorded. It is set when a trip starts, or on resume from the
     * first running drive, and cleared by the outcome of either dialog button.
     */
    public UUID currentDriveId;

    /**
     * The ordinals, 0 to 4, serve as row numbers for the toggle and the info rows; onValueChanged
     * compares against START's ordinal, 0.
     */
    public enum ItemKey {
        START,
        RATE,
        MOVEMENT,
        POSITION,
        COUNT
    }

    /**
     * Schedules a CollectorLabelUpdater for this activity on the main looper 500 ms later;
     * onResumeFragments posts the same task directly.
     */
    public static void postDelayedTask(CollectorActivity collectorActivity) {
        new Handler(collectorActivity.getMainLooper()).postDelayed(new CollectorLabelUpdater(collectorActivity), 500L);
    }

    @Override
    public void initWithServices(ServiceFactory serviceFactory) {
        // Marks this screen as the collector section before the header and bottom bar are built.
        state = Section.COLLECTOR;

        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstance(this.getResources().getString(R.string.Activity)));

        bottomLayout.removeAllViews();
        // The bottom area gets a divider followed by the tab buttons fragment.
        DividerFragment displayUtils = new DividerFragment();
        commitFragment(bottomLayout.getId(), displayUtils, null);
        TabButtonsFragment tabFrag = new TabButtonsFragment();
        commitFragment(bottomLayout.getId(), tabFrag, null);

        refreshLogin();
        showPowerSavingWarning();
        showGpsWarning();
        showPushNotifWarning();
    }

    @Override
    public void loadData() {
    }

    @Override
    public void refreshViews() {
    }

    @Override
    public void onValueChanged(int position, boolean isChecked) {
        // Only the START toggle is handled, and isChecked is not consulted. With no running manual
        // drive a trip starts and its id is kept; otherwise all manual trips are stopped.
        if (position == ItemKey.START.ordinal()) {
            if (ActivityManager.ActiveManualDrives().isEmpty()) {
                currentDriveId = ActivityManager.StartSingleManualTrip();
            } else {
                // Trips are stopped before the dialog appears, so both buttons act on a finished
                // recording. The save button only forgets the id. The other tags currentDriveId
                // with "WATER" and forgets the id once the tag call reports either success or
                // failure.
                ActivityManager.StopAllManualTrips();
                AppUtils.buildTwoButtonDialog(this,
                       getString(R.string.ValidateRecordTitle),
                       getString(R.string.ValidateRecordText),
                       getString(R.string.ValidateRecordSave),
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                                 CollectorActivity.this.currentDriveId = null;
                           }
                       },
                       getString(R.string.ValidateRecordDelete),
                       new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               ActivityManager.TagDrive(currentDriveId, "WATER", new CompletionListener() {
                                   public void OnFail(int errCode, String errMsg) {
                                       CollectorActivity.this.currentDriveId = null;
                                   }

                                   public void OnSuccess() {
                                       CollectorActivity.this.currentDriveId = null;
                                   }
                               });
                           }
                       });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters and forgets the menu receiver, so no item broadcasts are handled while
        // paused.
        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if (recordingReceiver != null) {
                broadcastManager.unregisterReceiver(recordingReceiver);
                recordingReceiver = null;
            }
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The scroll area is rebuilt on every resume, so the toggle and rows show the recorder
        // state at that moment.
        this.scrollLayout.removeAllViews();
        CollectorHeadFragment headFrag = new CollectorHeadFragment();
        this.commitFragment(scrollLayout.getId(), headFrag, null);

        final Resources resources = getResources();
        ArrayList<Drive> runningDrives = ActivityManager.ActiveManualDrives();

        Drive currentDrive;
        String rateDescription;

        // The toggle starts checked when at least one manual drive is running.
        activityToggle = ToggleButtonRowFragment.newInstance(ItemKey.START.ordinal(),
                                                             getResources().getString(R.string.ActivityRecording),
                                                             !runningDrives.isEmpty());
        this.addToScroll(activityToggle);
        DividerFragment utils = DividerFragment.newInstance(R.dimen.margin_10_dip);
        commitFragment(scrollLayout.getId(), utils, null);
        // When a drive is already running, the screen adopts the first one so the stop dialog can
        // tag it.
        if (!runningDrives.isEmpty()) {
            currentDrive = runningDrives.get(0);
            this.currentDriveId = currentDrive.Id();
        }

        // Pre-set so that any rate ordinal other than 0, 1 or 2 still shows low; 0, 1 and 2 map to
        // low, medium and high.
        rateDescription = resources.getString(R.string.RateLow);
        switch (ActivityManager.GetActivityRate().ordinal()) {
            case 0:
                rateDescription = resources.getString(R.string.RateLow);
                break;
            case 1:
                rateDescription = resources.getString(R.string.RateMedium);
                break;
            case 2:
                rateDescription = resources.getString(R.string.RateHigh);
                break;
        }
        rateField = InfoItemTextFragment.create(resources.getString(R.string.SamplingRate),
                                                rateDescription,
                                                ItemKey.RATE.ordinal(),
                                                InfoItemTextFragment.InfoItemKind._arrow_);
        this.addToScroll(rateField);

        // the activity label holds movement, position and count separated by dots
        String[] traffic = ActivityManager.GetActivityLabel().split("\\.");
        // Missing parts fall back to defaults: label "A.B" gives movement "A", position "B" and
        // count "1", and an empty label gives "", "" and "1".
        String movementCode = traffic.length > 0 ? traffic[0] : "";
        String positionCode = traffic.length > 1 ? traffic[1] : "";
        String countCode = traffic.length > 2 ? traffic[2] : "1";
        String description = resources.getString(R.string.MovementType);
        // Names and values are parallel comma-separated lists. The name at the index of the first
        // value equal to the code is shown, otherwise names[0]. For example, values "x,y" with
        // names "X,Y" and code "y" give "Y", and code "" gives "X".
        String[] names = getString(R.string.MovementTypeNames).split(",");
        String[] values = getString(R.string.MovementTypeValues).split(",");
        String value = names[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(movementCode)) {
                value = names[i];
                break;
            }
        }
        movementField = InfoItemTextFragment.create(description,
                                                    value,
                                                    ItemKey.MOVEMENT.ordinal(),
                                                    InfoItemTextFragment.InfoItemKind._arrow_);
        this.addToScroll(movementField);

        description = resources.getString(R.string.DevicePosition);
        // Same lookup as for movement, using the device-position lists and the second label part.
        names = getString(R.string.DevicePositionNames).split(",");
        values = getString(R.string.DevicePositionValues).split(",");
        value = names[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(positionCode)) {
                value = names[i];
                break;
            }
        }
        positionField = InfoItemTextFragment.create(description,
                                                    value,
                                                    ItemKey.POSITION.ordinal(),
                                                    InfoItemTextFragment.InfoItemKind._arrow_);
        this.addToScroll(positionField);

        description = resources.getString(R.string.MovementCount);
        // The count is shown as the raw text taken from the label, with no lookup.
        value = countCode;
        countField = InfoItemTextFragment.create(description,
                                                 value,
                                                 ItemKey.COUNT.ordinal(),
                                                 InfoItemTextFragment.InfoItemKind._arrow_);
        this.addToScroll(countField);

        // A 150 dip gap separates the rows from the disclaimer button.
        DividerFragment s = DividerFragment.newInstance(R.dimen.margin_150_dip);
        this.commitFragment(scrollLayout.getId(), s, null);
        InfoItemTextFragment disclaimerFrag = InfoItemTextFragment.create(resources.getString(R.string.Disclaimer),
                                                                          "",
                                                                          0,
                                                                          InfoItemTextFragment.InfoItemKind._button_);
        this.commitFragment(scrollLayout.getId(), disclaimerFrag, null);
        // Posts the same delayed CollectorLabelUpdater as postDelayedTask, after all rows have
        // been committed.
        new Handler(this.getMainLooper()).postDelayed(new CollectorLabelUpdater(this), 500L);

        Context context = getApplicationContext();
        if (context != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            // An earlier receiver is unregistered before a new CollectorMenuReceiver is
            // registered, so each resume leaves exactly one listener.
            if (recordingReceiver != null) {
                broadcastManager.unregisterReceiver(recordingReceiver);
            }
            recordingReceiver = new CollectorMenuReceiver(this);
            broadcastManager.registerReceiver(recordingReceiver, new IntentFilter("InfoItemTextFragmentAction"));
        }
    }
}
