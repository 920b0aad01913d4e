package com.talvolia.datamodel;

import com.mivaren.context.Region;

/**
 * Server region copied from the engine's Region, kept as JSON in the preferences.
 */
public class BWRegion
{
    private String id;
    private String label;

    public BWRegion(Region region)
    {
        id = region.Id();
        label = region.Label();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
