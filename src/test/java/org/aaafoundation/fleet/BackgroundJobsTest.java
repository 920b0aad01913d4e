/*
 * Checks the periodic workers that the engine start schedules by running them the way WorkManager
 * would. started() opens the tabs so that the unique works exist. run() looks up the first work
 * info under a unique name, starts that work at once, and returns its stored spec. await() then
 * steps the screen driver until a condition holds or ten seconds pass. Outcomes are checked in two
 * places: the local database, and the fleet server through query(), which turns a QueryHandler
 * callback into a list. started() must come before run().
 */
package org.aaafoundation.fleet;

import android.database.DatabaseUtils;

import androidx.work.NetworkType;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import app.service.DatabaseService;
import app.service.ScheduleSaveTask;
import app.service.ServiceFactory;
import app.service.UnsyncedVehicleLoader;
import app.service.VehicleSaveTransaction;

import com.mivaren.context.Drive;
import com.mivaren.context.FleetManager;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.Schedule;
import com.mivaren.context.Vehicle;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 67-68: the periodic workers that the engine start schedules, run as WorkManager runs them. */
public class BackgroundJobsTest extends HostTestBase {

    /** A returning user at the tabs: the engine has started and scheduled the workers. */
    private DatabaseService started() {
        tabs();
        screens.settle(500);
        return (DatabaseService) ServiceFactory.getInstance(app).getService(15);
    }

    /** Runs the unique periodic work as WorkManager does once its constraints are met; returns its spec. */
    private WorkSpec run(String name) throws Exception {
        // get() blocks on the future, and get(0) throws if the engine start has not enqueued any
        // work under this name, which is why started() must come first.
        String id = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0).getId().toString();
        // Starts the work by id right away, without waiting for the network constraint that the
        // spec, checked later, declares.
        WorkManagerImpl.getInstance(app).startWork(id);
        // The DAO read is submitted to a new single-thread executor, and its future is awaited, so
        // the lookup runs off the calling thread.
        return Executors.newSingleThreadExecutor().submit(
                () -> WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
    }

    private void await(BooleanSupplier done) {
        // The budget is ten seconds of wall-clock time. Each failed check advances the screen
        // driver one step, so work posted to the app's loopers can progress between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // Fails the test once the deadline passes instead of looping forever.
            assertTrue("not done in time", System.currentTimeMillis() < end);
            screens.step();
        }
    }

    /** Job 67: vehicle and schedule rows that a push left unsynced reach the fleet server and are marked synced. */
    @Test
    public void syncUpWorkerPushesUnsyncedVehicleAndSchedule() throws Exception {
        DatabaseService db = started();
        BWVehicle vehicle = db.getVehicleByLabel("onDutyVehicle");
        vehicle.setVehicleClassId("CLASS2");
        // Changes the vehicle class through a write transaction, so the worker has a changed row
        // to push.
        db.writeTransaction(new VehicleSaveTransaction(db, vehicle, 0));
        db.writeTransaction(new ScheduleSaveTask(db, new BWSchedule(1, false, "Day shift", TimeZone.getDefault(), 0,
                BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS), 0));

        // The spec must declare a two-hour period and a connected-network constraint.
        WorkSpec spec = run("com.mivaren.worker.syncup");
        assertEquals(TimeUnit.HOURS.toMillis(2), spec.intervalDuration);
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());
        // Done when the unsynced-vehicle loader returns an empty list and the first schedule's
        // synced flag reads 1.
        await(() -> ((List<?>) db.readTransaction(new UnsyncedVehicleLoader(db))).isEmpty()
                && db.getSchedules(false).get(0).getSynced() == 1);

        // Reads back from the fleet server, not the local database, so the assertions prove that
        // the push arrived.
        List<Vehicle> vehicles = query(FleetManager::QueryVehicles);
        assertEquals("CLASS2", vehicles.get(0).VehicleClassId());
        List<Schedule> schedules = query(FleetManager::GetSchedules);
        assertEquals(1, schedules.get(0).OrgId());
        assertEquals("Day shift", schedules.get(0).Label());
    }

    /** Job 68: the trip pruning keeps the 30 trips that ended last and removes the older ones. */
    @Test
    public void syncTripWorkerKeepsThirtyNewestTrips() throws Exception {
        DatabaseService db = started();
        long now = System.currentTimeMillis();
        List<UUID> ids = new ArrayList<>();
        for (int i = 0; i < 32; i++) {
            ids.add(UUID.randomUUID());
            // Trip i ends i+1 hours before now and lasts 600000 ms (ten minutes), so index 0 is
            // the newest: trip 0 ends 1 h ago and trip 31 ends 32 h ago.
            long end = now - (i + 1) * TimeUnit.HOURS.toMillis(1);
            db.saveTrip(new BWTrip(new Drive(new JSONObject().put("id", ids.get(i).toString())
                    .put("startTime", end - 600000).put("endTime", end).toString())));
        }
        // Counts trips already in the table before seeding, since they share the 30 kept slots.
        int others = trips() - 32;
        run("com.mivaren.worker.synctrip");
        await(() -> trips() == 30);
        for (int i = 0; i < 32; i++) {
            // Only the newest 30 - others seeded trips may survive. With others = 0, indices 0 to
            // 29 stay and 30 and 31 go; with others = 2, indices 0 to 27 stay. The check passes
            // only if any earlier trips ended later than every seeded one.
            assertEquals(i < 30 - others, db.getTrip(ids.get(i)) != null);
        }
    }

    private static int trips() {
        // Counts the rows of the ttTrip table through the static database handle.
        return (int) DatabaseUtils.queryNumEntries(DatabaseService.database, "ttTrip");
    }

    /**
     * Lets a method reference such as FleetManager::QueryVehicles, which reports through a
     * handler, be passed to query().
     */
    private interface Query<T> {
        void ask(QueryHandler<ArrayList<T>> handler);
    }

    /** What the fleet server answers to the query. */
    private <T> List<T> query(Query<T> query) {
        List<T> out = new ArrayList<>();
        // A one-element array, so the anonymous handler can set the flag. out is filled before the
        // flag is set, so await() sees a complete list.
        boolean[] done = new boolean[1];
        query.ask(new QueryHandler<ArrayList<T>>() {
            @Override
            public void Result(ArrayList<T> result) {
                out.addAll(result);
                done[0] = true;
            }

            @Override
            public void OnFail(int code, String message) {
                // A failed query fails the test with the server's code and message, thrown on
                // whichever thread calls the handler.
                throw new AssertionError(code + " " + message);
            }
        });
        await(() -> done[0]);
        return out;
    }
}
