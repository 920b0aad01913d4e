/*
 * Holds the process-wide journey state: the Room database, the current user's collection name and
 * cached collection id, and the callbacks waiting on a running geofence sync. fetchGeoFences loads
 * the trip geofences of the cached collection. storeFences turns them into journey rows plus route
 * and step points, queued as three tasks on the database executor. observePoints exposes stored
 * points as live data that Room refreshes when the point table changes, and the static lock guards
 * both the singleton and pendingCallbacks.
 */
package app.journey.geofence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.core.UserSession;
import app.journey.geofence.db.ClearJourneysTask;
import app.journey.geofence.db.InsertJourneysTask;
import app.journey.geofence.db.JourneyEntity;
import app.journey.geofence.db.JourneyPoint;
import app.journey.geofence.db.PointDaoImpl;
import app.journey.geofence.db.PointListQuery;
import app.journey.geofence.db.PointSyncTask;
import app.journey.geofence.db.PointType;

import com.talvolia.journeys.db.JourneyDB;
import com.mivaren.context.FleetManager;
import com.mivaren.context.GeoFence;
import com.mivaren.context.GeoFenceGeometry;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JourneyManager {

    public interface ResultCallback {
        void onResult(boolean result);
    }

    /**
     * Shared by getInstance, addCallback and syncFinished.
     */
    public static final Object lock = new Object();
    public static JourneyManager instance;

    /**
     * The first call creates the instance with the given context; later calls return it and ignore
     * their context.
     */
    public static JourneyManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new JourneyManager(context);
            }
            return instance;
        }
    }

    /**
     * Collection name last computed by getCollectionName; a change in it clears
     * cachedCollectionId.
     */
    public String cachedFolder;
    /**
     * Callbacks of the geofence sync that is running, which a refresh made meanwhile joins; null
     * while no sync runs.
     */
    public ArrayList<ResultCallback> pendingCallbacks;
    /**
     * Id of the user's collection, null until a lookup or creation finds it; fetchGeoFences sends
     * it as the only collection to query.
     */
    public String cachedCollectionId;
    public final JourneyDB database;

    public JourneyManager(Context context) {
        new Handler(Looper.getMainLooper());
        JourneyDB db;
        // Create the shared database instance on first use
        synchronized (JourneyDB.lock) {
            // Holding JourneyDB.lock means only one database is built, even if several managers or
            // threads reach this at once.
            if (JourneyDB.instance == null) {
                // The application context is used so the database does not keep the passed context
                // alive.
                RoomDatabase.Builder<JourneyDB> builder = Room.databaseBuilder(context.getApplicationContext(), JourneyDB.class, "Journey.db");
                // With a destructive fallback, Room drops and recreates the tables when the schema
                // version changes without a migration, which loses the stored journeys.
                builder.fallbackToDestructiveMigration();
                JourneyDB.instance = (JourneyDB) builder.build();
            }
            db = JourneyDB.instance;
        }
        database = db;
    }

    /**
     * Adds a callback under the same lock that syncFinished uses to take the list.
     */
    public void addCallback(ResultCallback callback) {
        synchronized (lock) {
            pendingCallbacks.add(callback);
        }
    }

    /**
     * Ends the running sync: every callback that waited for it gets its result.
     */
    public final ResultCallback syncFinished = new ResultCallback() {
        @Override
        public void onResult(boolean result) {
            ArrayList<ResultCallback> callbacks;
            synchronized (lock) {
                // The list is taken and cleared under the lock, and the callbacks then run outside
                // it, so other threads are not held on the lock while they run.
                callbacks = pendingCallbacks;
                pendingCallbacks = null;
            }
            // A second call after the list has been taken finds null and notifies no one, so each
            // waiting callback hears at most one result.
            if (callbacks != null) {
                for (ResultCallback callback : callbacks) {
                    callback.onResult(result);
                }
            }
        }
    };

    public LiveData<List<JourneyPoint>> observePoints(String journeyId, PointType type) {
        PointDaoImpl dao = (PointDaoImpl) database.journeyPointDao();
        // Two placeholders, the journey id and the point type; rows come back by ascending idx.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyPointEntity WHERE journey_id=? AND type=? ORDER BY idx ASC", 2);
        if (journeyId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, journeyId);
        }
        // The type is bound as its ordinal, so a route query binds 1 and a step query binds 0.
        Integer typeValue = dao.typeConverter.typeToInt(type);
        if (typeValue == null) {
            query.bindNull(2);
        } else {
            query.bindLong(2, typeValue.intValue());
        }
        // The live data watches JourneyPointEntity and reruns PointListQuery after any change to
        // that table.
        return dao.db.getInvalidationTracker().createLiveData(new String[]{"JourneyPointEntity"}, false, new PointListQuery(dao, query));
    }

    public void clear() {
        // The table clearing runs later on the executor, but the cached values are reset at once.
        // The next getCollectionName therefore recomputes the name, and the collection id must be
        // looked up again.
        database.executor.execute(new ClearJourneysTask(database));
        cachedCollectionId = null;
        cachedFolder = null;
    }

    public final String getCollectionName(Context context) {
        // Collection name. Includes the id of the user.
        String name = "Journeys" + UserSession.getInstance(context).getConsumerId();

        // If the name has changed, reset the cached collection id.
        if (!name.equals(cachedFolder)) {
            // Example: a change from consumer id 7 to 9 turns "Journeys7" into "Journeys9", which
            // drops the old id so the collection is looked up afresh.
            cachedCollectionId = null;
            cachedFolder = name;
        }

        return cachedFolder;
    }

    public final void fetchGeoFences(final ResultCallback callback) {
        ArrayList<String> collection_ids = new ArrayList<>();
        collection_ids.add(cachedCollectionId);

        ArrayList<GeoFence.Type> types = new ArrayList<>();
        types.add(GeoFence.Type.trip);

        // Asks for trip geofences only, passing an empty third list and the numbers 1 and 50. The
        // handler ignores the page numbers it receives, so only the fences of this one result are
        // stored.
        FleetManager.GetGeoFences(collection_ids, types, new ArrayList<>(), 1, 50, new PaginatedQueryHandler() {
            @Override
            public void OnFail(int code, String message) {
                callback.onResult(false);
            }

            @Override
            public void Result(int pageIndex, int pageSize, int totalCount, Object result) {
                ArrayList<GeoFence> fences = (ArrayList <GeoFence>) result;
                // storeFences only hands the writes to the database executor, so true may be
                // reported before they finish.
                storeFences(JourneyManager.this, fences);
                callback.onResult(true);
            }
        });
    }

    /**
     * Skips every fence that is not a trip or whose geometry is neither polygon nor polyline. For
     * each kept fence it builds a JourneyEntity and keys its route and step points by the fence
     * id.
     */
    public static void storeFences(JourneyManager manager, ArrayList<GeoFence> fences) {

        ArrayList<JourneyEntity> entities = new ArrayList<>();

        HashMap<String, ArrayList<JourneyPoint>> steps = new HashMap<>();
        HashMap<String, ArrayList<JourneyPoint>> routes = new HashMap<>();

        for (GeoFence fence: fences) {

            // Sanity check
            if (fence.Type() != GeoFence.Type.trip) continue;

            // Only polygon (1) and polyline (2) geometries hold a route
            List<GeoFenceGeometry.Point> geometry;
            switch (fence.Geometry().Type().ordinal()) {
                case 2:
                    geometry = fence.Geometry().Polyline().Coordinates();
                    break;
                case 1:
                    geometry = fence.Geometry().Polygon();
                    break;
                default:
                    continue;
            }

            // Parse route points
            ArrayList<JourneyPoint> route = new ArrayList<>();
            // Route points are numbered from 0 in geometry order, so a polyline of 3 coordinates
            // gives indexes 0, 1 and 2.
            int idx = 0;
            for (GeoFenceGeometry.Point pt: geometry) {
                route.add(new JourneyPoint(fence.Id(), PointType.__route__, idx++, pt.Lat(), pt.Lng(), null));
            }

            // Parse step points
            ArrayList<JourneyPoint> step = new ArrayList<>();
            for (GeoFence poi: fence.Children()) {

                // Sanity check: only circle geometries (0) hold a step
                if (poi.Geometry().Type().ordinal() != 0) continue;
                GeoFenceGeometry.Point pt = poi.Geometry().Circle();

                // Only children of types 1, 2 and 4 become steps, and other types are dropped. A
                // step's index is the child's Order, not its position in the list.
                switch (poi.Type().ordinal()) {
                    case 1:
                    case 2:
                    case 4:
                        step.add(new JourneyPoint(fence.Id(), PointType.__step__, poi.Order(), pt.Lat(), pt.Lng(), poi.Address()));
                        break;
                }
            }

            // Add journey entity
            JourneyEntity entity = new JourneyEntity(fence.Id(), fence.Name(), fence.DistanceMeters(), fence.DurMS(), fence.CreatedAt());
            entities.add(entity);

            steps.put(fence.Id(), step);
            routes.put(fence.Id(), route);
        }

        // Run DB operations on the database executor
        manager.database.executor.execute(new InsertJourneysTask(manager.database, entities));
        // The point syncs are queued after the journey insert because PointSyncTask skips journeys
        // that have no stored row.
        manager.database.executor.execute(new PointSyncTask(manager.database, routes, PointType.__route__));
        manager.database.executor.execute(new PointSyncTask(manager.database, steps, PointType.__step__));
    }
}
