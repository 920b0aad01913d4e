/*
 * Exposes all journeys, highest idx first, as LiveData tied to the JourneyEntity table: Room's
 * invalidation tracker reruns the JourneyListQuery callable whenever that table changes while the
 * LiveData is observed.
 */
package app.journey.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.AndroidViewModel;
import androidx.room.RoomSQLiteQuery;

import app.journey.geofence.JourneyManager;
import app.journey.geofence.db.JourneyDaoImpl;
import app.journey.geofence.db.JourneyEntity;
import app.journey.geofence.db.JourneyListQuery;

import java.util.List;

public class JourneyListViewModel extends AndroidViewModel {
    public JourneyManager repository;
    public LiveData<List<JourneyEntity>> journeys;

    public JourneyListViewModel(Application application) {
        super(application);
        repository = JourneyManager.getInstance(application);

        JourneyDaoImpl journeyDao = (JourneyDaoImpl) repository.database.journeyDao();
        // There are no bind arguments, hence 0 slots.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM JourneyEntity ORDER BY idx DESC", 0);
        // false means the query is not wrapped in a transaction when it reruns.
        journeys = journeyDao.db.getInvalidationTracker().createLiveData(new String[]{"JourneyEntity"}, false, new JourneyListQuery(journeyDao, query));
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
