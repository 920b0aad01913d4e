/*
 * Holds one vehicle of the user: its id, label, vehicle class id, optional class object, active
 * and default flags, and an int sync marker. It converts to and from the Vehicle type. The label
 * marks on-duty and off-duty vehicles, and the constructor from Vehicle maps the alternative label
 * spellings onto the ones used here.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Vehicle;

import java.util.UUID;

public class BWVehicle
{
	/**
	 * Labels kept in this class; isOnDuty compares against the on-duty one.
	 */
	public static final String OFF_DUTY_VEHICLE_LABEL = "offDutyVehicle";
	public static final String ON_DUTY_VEHICLE_LABEL = "onDutyVehicle";

	/**
	 * Alternative spellings that may arrive on a Vehicle and are mapped to the labels above.
	 */
	public static final String OFF_DUTY_VEHICLE_LABEL_IOS_COMPAT = "OffDuty";
	public static final String ON_DUTY_VEHICLE_LABEL_IOS_COMPAT = "OnDuty";

	/**
	 * Neither constructor sets this; it stays null until setBwVehicleClass is called.
	 */
	private BWVehicleClass bwVehicleClass;
	private UUID id;
	private String vehicleClassId;
	private String label;

	private boolean isActive;
	private boolean isDefault;

	private int synced;

	public BWVehicle(UUID id, String label, String vehicleClassId, boolean isActive, boolean isDefault, int synced)
	{
		this.id = id;
		this.vehicleClassId = vehicleClassId;
		this.label = label;
		this.isActive = isActive;
		this.isDefault = isDefault;
		this.synced = synced;
	}

	public BWVehicleClass getBwVehicleClass()
	{
		return bwVehicleClass;
	}

	public UUID getId()
	{
		return id;
	}

	public String getLabel()
	{
		return label;
	}

	public int getSynced()
	{
		return synced;
	}

	public String getVehicleClassId()
	{
		return vehicleClassId;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public boolean isDefault()
	{
		return isDefault;
	}

	public boolean isOnDuty()
	{
		// Requires a non-null label. Only an exact match with the internal on-duty label counts,
		// case included.
		return label.equals(ON_DUTY_VEHICLE_LABEL);
	}

	public void setBwVehicleClass(BWVehicleClass bwVehicleClass)
	{
		this.bwVehicleClass = bwVehicleClass;
	}

	public void setVehicleClassId(String vehicleClassId)
	{
		this.vehicleClassId = vehicleClassId;
	}

	public Vehicle vehicle()
	{
		// The label passes through as stored, so a mapped label is not turned back into its
		// alternative spelling.
		return new Vehicle(id, label, vehicleClassId, isActive, isDefault);
	}

	/**
	 * Creates a BWVehicle from a Vehicle, mapping the iOS duty labels to the ones used here.
	 * @param v the source Vehicle.
	 */
	public BWVehicle(Vehicle v)
	{
		// Map "OnDuty" and "OffDuty" to the labels used by the rest of this code.
		String label = v.Label();
		if (label.equals(OFF_DUTY_VEHICLE_LABEL_IOS_COMPAT)) label = OFF_DUTY_VEHICLE_LABEL;
		else if (label.equals(ON_DUTY_VEHICLE_LABEL_IOS_COMPAT)) label = ON_DUTY_VEHICLE_LABEL;

		// The rest is copied as is.
		this.id = v.Id();
		this.vehicleClassId = v.VehicleClassId();
		this.label = label;
		this.isActive = v.Active();
		this.isDefault = v.Default();
		// Vehicles built from a Vehicle are marked synced with the value 1; the other constructor
		// takes the value from its caller.
		this.synced = 1;
	}
}
