/*
 * Holds the adapter, trip and view holder given to a TripScoreListener. The class body stores
 * these three references and defines no callbacks of its own.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import app.service.TripService;

public class TripListenerImpl implements TripService.TripScoreListener
{
  public final TripCardAdapter tripEditor;
  public final BWTrip trip;
  public final TripCardAdapter.ViewHolder editorCallback;

  public TripListenerImpl( TripCardAdapter adapter, BWTrip trip, TripCardAdapter.ViewHolder liteEditor )
  {
    this.tripEditor = adapter;
    this.trip = trip;
    this.editorCallback = liteEditor;
  }
}
