/*
 * Keeps one SQLite database, its helper and a set of DAOs in static fields shared by every
 * instance, all guarded by one fair read/write lock. openDatabase has to run first. It builds the
 * helper and DAOs and opens the database. It then either clears schedules (stored version 12) or
 * rebuilds the schema (any version other than 13), and records 13 in preferences. Reads go through
 * readTransaction under the read lock, and writes go through writeTransaction under the write lock
 * inside a SQLite transaction. Loaded trips and schedules are filled in with organizations and
 * schedule entries from the other DAOs.
 */
package app.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;
import app.db.GroupCache;
import app.db.OrganizationDao;
import app.db.ScheduleDao;
import app.db.ScheduleEntryDao;
import app.db.TripColumns;
import app.db.TripMapper;
import app.db.VehicleClassDao;
import app.db.VehicleColumns;
import app.db.VehicleDao;
import app.prefs.MivarenPrefs;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.talvolia.datamodel.BWScheduleEntry;
import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.BWVehicle;
import com.mivaren.context.Diag;

import java.io.Closeable;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseService implements Closeable, AppService {
    /**
     * These static fields are assigned in openDatabase and stay null until it runs. Save tasks
     * such as VehicleSaveTransaction read DatabaseService.database and vehicleDao directly.
     */
    public static DatabaseHelper databaseHelper;
    public static SQLiteDatabase database;
    /**
     * Fair mode (the true argument) grants the lock roughly in arrival order, so a steady stream
     * of readers cannot hold off a writer indefinitely.
     */
    public static ReadWriteLock lock = new ReentrantReadWriteLock(true);
    public static TripMapper tripDao;
    public static VehicleDao vehicleDao;
    public static VehicleClassDao vehicleClassDao;
    public static ScheduleEntryDao scheduleEntryDao;
    public static ScheduleDao scheduleDao;
    public static GroupCache activityDao;
    public static OrganizationDao organizationDao;

    /**
     * openDatabase builds the helper from this field rather than from its own argument, so the
     * field has to be set before that call.
     */
    public Context context;

    /**
     * Empties the soft-reference caches of the vehicle, vehicle class, group and organization
     * DAOs. The schema rebuild calls it so that no object read before the rebuild is served
     * afterwards.
     */
    public void clearCaches() {
        vehicleDao.cache.clear();
        vehicleClassDao.cache.clear();
        activityDao.cache.clear();
        organizationDao.cache.clear();
    }

    /**
     * Runs under the read lock. It lists the schedules with the given suggested flag, then fills
     * in each one's entries and organization. It returns null if the database is closed or any
     * step throws.
     */
    public List<BWSchedule> getSchedules(final boolean suggested) {
        return readTransaction(new ReadTransaction() {

            @Override
            public <T> T run() {
                List<BWSchedule> out = scheduleDao.listSchedules(database, suggested, false);
                DatabaseService.applyScheduleEntries(DatabaseService.this, out);
                DatabaseService.applyScheduleOrganizations(DatabaseService.this, out);
                return (T) out;
            }
        });
    }

    public static void attachTripOrganizations(DatabaseService databaseService, List<BWTrip> trips) {
        for (BWTrip trip : trips) {
            databaseService.attachOrganizations(trip);
        }
    }

    /**
     * Each schedule gets the entries stored for its org id and suggested flag, copied in one by
     * one by day of week with their start, end and active state. getSchedules calls this while
     * holding the read lock.
     */
    public static void applyScheduleEntries(DatabaseService databaseService, List<BWSchedule> schedules) {
        for (BWSchedule schedule : schedules) {
            List<BWScheduleEntry> entries;
            entries = scheduleEntryDao.listEntries(database, schedule.getOrgId(), schedule.getSuggested());
            for (BWScheduleEntry entry: entries) {
                schedule.updateEntry(entry.getDayOfWeekId(), entry.getStart(), entry.getEnd(), entry.isActive());
            }
        }
    }

    public static void applyScheduleOrganizations(DatabaseService databaseService, List<BWSchedule> schedules) {
        for (BWSchedule schedule : schedules) {
            schedule.setBwOrganisation(organizationDao.findById(database, schedule.getOrgId()));
        }
    }

    /**
     * Looks the trip up in ttTrip by the id's string form, limited to one row, and gives null when
     * no row matches. Organizations are attached only after the cursor is closed.
     */
    public BWTrip getTrip(final UUID id) {
        return (BWTrip)readTransaction(new ReadTransaction() {
            @Override
            public <T> T run() {
                Cursor cursor = database.query("ttTrip", TripColumns.columns, "id = ? ", new String[]{String.valueOf(id)},
                        null, null, null, "1");
                BWTrip out;
                if (cursor.moveToFirst()) {
                    out = tripDao.readTrip(cursor);
                } else {
                    out = null;
                }
                cursor.close();
                if (out != null) {
                    attachOrganizations(out);
                }
                return (T)out;
            }
        });
    }

    /**
     * An empty label returns null at once, without taking the lock. Otherwise the cache is scanned
     * first, skipping cleared soft references. On a miss, the first ttVehicle row with that label
     * is read and cached under its id. Every non-null result, cached or not, gets its vehicle
     * class looked up again for region "US".
     */
    public BWVehicle getVehicleByLabel(final String label) {
        if (label.isEmpty()) {
            return null;
        }
        return (BWVehicle)readTransaction(new ReadTransaction() {
            @Override
            public <T> T run() {
                BWVehicle out = null;
                for (SoftReference<BWVehicle> reference : vehicleDao.cache.values()) {
                    BWVehicle cached = reference.get();
                    if (cached != null && cached.getLabel().equals(label)) {
                        out = cached;
                        break;
                    }
                }
                if (out == null) {
                    // Not in the cache: load it by label and cache it
                    Cursor cursor = database.query("ttVehicle", VehicleColumns.columns, "label = ?", new String[]{label},
                            null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        out = vehicleDao.readVehicle(cursor);
                        vehicleDao.cache.put(out.getId(), new SoftReference<>(out));
                    }
                    cursor.close();
                }
                if (out != null) {
                    out.setBwVehicleClass(vehicleClassDao.findByIdAndRegion(database, out.getVehicleClassId(), "US"));
                }
                return (T) out;
            }
        });
    }

    public BWOrganization getOrganization(final int id) {
        return (BWOrganization)readTransaction(new ReadTransaction() {
            @Override
            public <T> T run() {
                return (T)organizationDao.findById(database, id);
            }
        });
    }


    /**
     * If "keyDBVersion" is missing (first run), oldDBVersion stays -1, so the rebuild branch below
     * runs and stores 13 once it succeeds.
     */
    public final void openDatabase(Context context) {
        MivarenPrefs prefs = (MivarenPrefs) MivarenPrefs.getInstance(context);
        int oldDBVersion = -1;
        if (prefs.sharedPreferences.contains("keyDBVersion")) {
            oldDBVersion = prefs.sharedPreferences.getInt("keyDBVersion", -1);
        }
        databaseHelper = new DatabaseHelper(this.context, "tt_database", 13);
        tripDao = new TripMapper();
        vehicleDao = new VehicleDao();
        vehicleClassDao = new VehicleClassDao();
        scheduleEntryDao = new ScheduleEntryDao();
        scheduleDao = new ScheduleDao();
        activityDao = new GroupCache();
        organizationDao = new OrganizationDao();
        database = databaseHelper.getWritableDatabase();
        // From stored version 12 only schedules are cleared. The version is stored only when
        // ScheduleClearTask reports success, so a failed clear leaves 12 stored and is tried again
        // on the next open.
        if (oldDBVersion == 12) {
            if (writeTransaction(new ScheduleClearTask(this))) {
                prefs.sharedPreferences.edit().putInt("keyDBVersion", 13).apply();
            }
        } else if (oldDBVersion != 13) {
            // Any other stored version: rebuild the schema and ask for a full sync down
            // The write lock is held across the whole rebuild, so no read or write sees the schema
            // mid-change.
            lock.writeLock().lock();
            try {
                try {
                    // Reopens the connection if it was closed, for example by close(), before the
                    // rebuild transaction begins.
                    if (!database.isOpen()) {
                        database = databaseHelper.getWritableDatabase();
                    }
                    database.beginTransaction();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateDB failed:", e);
                    throw e;
                }
                try {
                    clearCaches();
                    databaseHelper.recreateDatabase(database, oldDBVersion, 13);
                    database.setTransactionSuccessful();
                } catch (RuntimeException e) {
                    Diag.e("DatabaseService", "dropAndRecreateDB failed:", e);
                    throw e;
                } finally {
                    // Ending without setTransactionSuccessful rolls back every rebuild statement,
                    // which is what happens when clearCaches or recreateDatabase throws.
                    database.endTransaction();
                }
            } finally {
                lock.writeLock().unlock();
            }
            // These writes are reached only when the rebuild did not throw, so a failed rebuild
            // keeps the old stored version and runs again on the next open.
            prefs.sharedPreferences.edit().putInt("keyDBVersion", 13).apply();
            prefs.sharedPreferences.edit().putBoolean("keyNeedSyncDown", true).apply();
        }
    }

    /**
     * Each save runs its task in writeTransaction with 1 as the task's third argument and returns
     * that transaction's success flag.
     */
    public boolean saveTrip(BWTrip trip) {
        return writeTransaction(new TripSaveTask(this, trip, 1));
    }

    public boolean saveVehicle(BWVehicle vehicle) {
        return writeTransaction(new VehicleSaveTransaction(this, vehicle, 1));
    }

    public boolean saveSchedule(BWSchedule schedule) {
        return writeTransaction(new ScheduleSaveTask(this, schedule, 1));
    }

    /**
     * Organization ids with no stored organization are skipped. The method takes no lock of its
     * own; getTrip calls it while already holding the read lock.
     */
    public final void attachOrganizations(BWTrip trip) {
        for (Integer id : trip.getOrganizationIds()) {
            BWOrganization org = DatabaseService.organizationDao.findById(database, id);
            if (org != null) {
                trip.addOrganization(org);
            }
        }
    }

    /**
     * Returns null when the database is closed or op throws; the exception is logged, not
     * rethrown.
     */
    public final <T> T readTransaction(ReadTransaction op) {
        T out = null;
        lock.readLock().lock();
        try {
            if (database.isOpen()) {
                out = op.run();
            }
        } catch (Exception e) {
            Diag.e("DatabaseService", "readDbTransaction failed", e);
        }
        lock.readLock().unlock();
        return out;
    }

    /**
     * Returns true only when the database was open, the task returned true and nothing threw. Only
     * then is the transaction marked successful, so endTransaction commits it; in every other case
     * whatever the task wrote is rolled back.
     */
    public final boolean writeTransaction(WriteTransaction op) {
        boolean success = false;
        boolean inTransaction = false;
        lock.writeLock().lock();
        try {
            if (database.isOpen()) {
                database.beginTransaction();
                inTransaction = true;
                success = op.execute();
                if (success) {
                    database.setTransactionSuccessful();
                }
            }
        } catch (Exception e) {
            Diag.e("DatabaseService", "writeDbTransaction failed:", e);
        }
        // Only a transaction that was actually begun is ended
        if (inTransaction) {
            database.endTransaction();
        }
        lock.writeLock().unlock();
        return success;
    }

    public interface ReadTransaction {
        <T> T run();
    }

    public interface WriteTransaction {
        boolean execute();
    }

    /**
     * Taking the write lock waits for any running transaction to finish before closing. Later
     * reads and writes then see a closed database and do nothing.
     */
    @Override
    public void close() {
        lock.writeLock().lock();
        try {
            database.close();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
