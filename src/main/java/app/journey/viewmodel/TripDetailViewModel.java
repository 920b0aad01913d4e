/*
 * Holds the selected journey and derives two point streams from it: posting a journey to
 * selectedJourney makes steps and routes observe that journey's points of the step and route
 * types. Until a journey is set, neither stream emits.
 */
package app.journey.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.journey.geofence.JourneyManager;
import app.journey.geofence.db.JourneyEntity;
import app.journey.geofence.db.JourneyPoint;
import app.journey.geofence.db.PointType;

import java.util.List;

public class TripDetailViewModel extends AndroidViewModel {
    public JourneyManager repository;
    public MutableLiveData<JourneyEntity> selectedJourney;
    public LiveData<List<JourneyPoint>> steps;
    public LiveData<List<JourneyPoint>> routes;

    public TripDetailViewModel(Application application) {
        super(application);
        repository = JourneyManager.getInstance(application);

        selectedJourney = new MutableLiveData<>();
        // switchMap drops the previous journey's source on each new selection, so observers only
        // see points of the current one.
        steps = Transformations.switchMap(selectedJourney, journey -> {
            return repository.observePoints(((JourneyEntity) journey).id, PointType.__step__);
        });
        routes = Transformations.switchMap(selectedJourney, journey -> {
            return repository.observePoints(((JourneyEntity) journey).id, PointType.__route__);
        });
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
