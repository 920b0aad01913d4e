/*
 * Records which personal vehicle and vehicle class a trip used, keyed by the trip id, with an int
 * sync marker. The three-argument constructor leaves synced at 0, the Java default for int; the
 * four-argument one takes it from the caller.
 */
package com.talvolia.datamodel;

import java.util.UUID;

public class BWTripVehiclePersonal
{
	private UUID tripId;
	private UUID vehiclePersonalId;
	private String vehicleClassId;
	private int synced;

	public BWTripVehiclePersonal(UUID tripId, UUID vehiclePersonalId, String vehicleClassId)
	{
		this.tripId = tripId;
		this.vehiclePersonalId = vehiclePersonalId;
		this.vehicleClassId = vehicleClassId;
	}

	public BWTripVehiclePersonal(UUID tripId, UUID vehiclePersonalId, String vehicleClassId, int synced)
	{
		this.tripId = tripId;
		this.vehiclePersonalId = vehiclePersonalId;
		this.vehicleClassId = vehicleClassId;
		this.synced = synced;
	}

	public int getSynced()
	{
		return synced;
	}

	public UUID getTripId()
	{
		return tripId;
	}

	public String getVehicleClassId()
	{
		return vehicleClassId;
	}

	public UUID getVehiclePersonalId()
	{
		return vehiclePersonalId;
	}

	/**
	 * Any int is accepted; the value is not checked.
	 */
	public void setSynced(int synced)
	{
		this.synced = synced;
	}

	public void setTripId(UUID tripId)
	{
		this.tripId = tripId;
	}

	public void setVehicleClassId(String vehicleClassId)
	{
		this.vehicleClassId = vehicleClassId;
	}

	public void setVehiclePersonalId(UUID vehiclePersonalId)
	{
		this.vehiclePersonalId = vehiclePersonalId;
	}
}
