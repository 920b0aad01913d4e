package com.talvolia.datamodel;

/**
 * Vehicle type chosen by the user, kept as JSON in the preferences.
 */
public class BWVehicleType
{
    private String id;
    private String name;
    private int version;

    public BWVehicleType(String id, String name, int version)
    {
        this.id = id;
        this.name = name;
        this.version = version;
    }
}
