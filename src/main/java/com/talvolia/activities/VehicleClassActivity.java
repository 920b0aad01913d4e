/*
 * Shows the vehicle classes and lets the user set one as the class of the current vehicle.
 * initWithServices resets the header and starts a background task that reads the class list and
 * the on-duty vehicle, then passes both to a VehicleClassPopulator on the UI thread if the
 * activity is still alive. A tap goes through onVehicleClassChosen, which marks the matching
 * fragment in vehicleClassViews and posts a SetCurrentVehicleTask. The busy and selectedType
 * fields, shared with the listener callbacks, drop further taps until the store reports back.
 */
package com.talvolia.activities;

import android.util.Pair;
import android.widget.LinearLayout;

import app.fleet.ui.BaseTtActivity;
import app.fleet.ui.VehicleClassPopulator;
import app.service.DatabaseService;
import app.service.VehicleClassLoader;
import app.service.ServiceFactory;
import app.service.SetCurrentVehicleTask;
import app.service.VehicleStore;
import app.core.task.AsyncTask;
import app.ui.HeaderFragment;
import app.ui.VehicleClassFragment;
import app.core.BackgroundExecutor;

import com.talvolia.datamodel.BWVehicle;
import com.talvolia.datamodel.BWVehicleClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.aaafoundation.fleet.R;

public class VehicleClassActivity extends BaseTtActivity implements VehicleClassFragment.OnVehicleClassListener {

    public BWVehicleClass.Type selectedType;
    /**
     * True from the moment a class is picked until the listener reports success or error; while
     * set, further picks are ignored.
     */
    public boolean busy = false;
    public static final int INITIAL_INDEX = 0;
    /**
     * Weak references do not keep the fragments alive; updateSelection skips entries whose
     * fragment has been cleared.
     */
    public List<WeakReference<VehicleClassFragment>> vehicleClassViews;
    public LinearLayout container;

    @Override
    public void initWithServices(ServiceFactory factory) {
        topLayout.removeAllViews();
        addToHeader(HeaderFragment.newInstanceWithBackButton(getResources().getString(R.string.Vehicle_class),true));
        container = scrollLayout;

        // Start the load task on the default executor; a task can only be run once
        AsyncTask task = new VehicleClassLoadTask();
        // An empty params array; doInBackground ignores it and gets its services through the
        // activity's locator.
        ServiceFactory[] params = new ServiceFactory[0];
        Executor executor = AsyncTask.defaultExecutor;
        // The checks match AsyncTask.execute: the messages tie ordinal 1 to a running task and
        // ordinal 2 to one that has already run.
        if (task.status != AsyncTask.Status.PENDING) {
            int ordinal = task.status.ordinal();
            if (ordinal == 1) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            }
            if (ordinal == 2) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        // The status becomes RUNNING before the future goes to the executor, so the state is set
        // before any background work starts.
        task.status = AsyncTask.Status.RUNNING;
        task.worker.params = params;
        executor.execute(task.future);
    }

    @Override
    public void refreshViews() {
        // Refreshing just closes the screen, and onBackPressed also plays the slide-out animation.
        this.onBackPressed();
    }

    /**
     * Selects each live fragment whose vehicleType equals type and clears all the others, so a
     * null type, or a type no fragment has, leaves nothing selected.
     */
    public final void updateSelection(BWVehicleClass.Type type) {
        for (WeakReference<VehicleClassFragment> view : vehicleClassViews) {
            VehicleClassFragment f = view.get();
            if (f != null) {
                if (f.vehicleType == type) {
                    f.setSelectedState();
                } else {
                    f.clearSelectedState();
                }
            }
        }

    }

    @Override
    public void onVehicleClassChosen(final BWVehicleClass.Type type) {
        // Drops taps while a change is in flight and taps on the class already stored, so this
        // screen has at most one SetCurrentVehicleTask pending.
        if (busy || selectedType == type) {
            return;
        }

        busy = true;
        // The new selection shows before the store confirms it; onError restores the old one.
        updateSelection(type);

        VehicleStore vehicleStore = (VehicleStore) getServiceLocator().getService(17);
        String vehicleClassId = BWVehicleClass.getId(type);
        VehicleStore.VehicleMakesListener listener = new VehicleStore.VehicleMakesListener() {
            @Override
            public void onError(String error) {
                runIfAlive(new Runnable() {
                    public void run() {
                        // Keep the previous selection
                        updateSelection(selectedType);

                        // The error text the store passes in is not shown; the dialog always uses
                        // the generic something_went_wrong string.
                        String message = getResources().getString(R.string.something_went_wrong);
                        app.util.AppUtils.showOkDialog(VehicleClassActivity.this,
                                getResources().getString(R.string.error),
                                message,
                                null);
                        busy = false;
                    }
                });
            }

            @Override
            public void onSuccess() {
                // Unlike onError, this updates the fields directly, on whatever thread calls the
                // listener, with no runIfAlive check.
                selectedType = type;
                busy = false;
            }
        };
        BackgroundExecutor.execute(new SetCurrentVehicleTask(vehicleStore, vehicleClassId, listener));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default transition so the screen slides out to the right on the way back.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void loadData() {

    }

    public class VehicleClassLoadTask extends AsyncTask<ServiceFactory, Void, Pair<ArrayList<BWVehicleClass>, BWVehicle>> {
        public final VehicleClassActivity activity = VehicleClassActivity.this;

        /**
         * Reads the vehicle classes and the on-duty vehicle, whose class is the selected one.
         */
        @Override
        protected Pair<ArrayList<BWVehicleClass>, BWVehicle> doInBackground(ServiceFactory... params) {
            // Service 15 is the database; the class list is built by VehicleClassLoader inside a
            // read transaction.
            DatabaseService database = (DatabaseService) getServiceLocator().getService(15);
            ArrayList<BWVehicleClass> vehicleClasses = database.readTransaction(new VehicleClassLoader(database));
            return new Pair<>(vehicleClasses, database.getVehicleByLabel("onDutyVehicle"));
        }

        @Override
        protected void onPostExecute(Pair<ArrayList<BWVehicleClass>, BWVehicle> result) {
            // The populator gets both this task and the result; runIfAlive lets the activity skip
            // it when it is no longer alive.
            runIfAlive(new VehicleClassPopulator(this, result));
        }
    }
}
