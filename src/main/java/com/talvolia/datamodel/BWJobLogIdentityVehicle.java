/*
 * Holds the vehicle id and label from before and after a vehicle is added or changed; newInstance
 * builds it for _addVehicle_ and _changeVehicle_ entries.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogIdentityVehicle;

public class BWJobLogIdentityVehicle extends BWJobLog{
    private int beforeId;
    private int afterId;
    private String beforeLabel;
    private String afterLabel;

    /**
     * The base constructor has already copied the shared job and time fields before the vehicle
     * values are read.
     */
    public BWJobLogIdentityVehicle(JobLogIdentityVehicle jobLogIdentityVehicle) {
        super(jobLogIdentityVehicle);
        beforeId = jobLogIdentityVehicle.BeforeId();
        afterId = jobLogIdentityVehicle.AfterId();
        beforeLabel = jobLogIdentityVehicle.BeforeLabel();
        afterLabel = jobLogIdentityVehicle.AfterLabel();

    }

    public int getAfterId() {
        return afterId;
    }

    public String getAfterLabel() {
        return afterLabel;
    }

    public int getBeforeId() {
        return beforeId;
    }

    public String getBeforeLabel() {
        return beforeLabel;
    }
}
