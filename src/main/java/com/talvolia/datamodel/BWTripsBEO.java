/*
 * Wraps a list of BWTrip that starts empty; setTrips swaps in the given list itself, not a copy.
 */
package com.talvolia.datamodel;

import java.util.ArrayList;

public class BWTripsBEO
{
	private ArrayList<BWTrip> trips;

	public BWTripsBEO()
	{
		this.trips = new ArrayList<>();
	}

	public ArrayList<BWTrip> getTrips()
	{
		return trips;
	}

	public void setTrips(ArrayList<BWTrip> trips)
	{
		this.trips = trips;
	}
}
