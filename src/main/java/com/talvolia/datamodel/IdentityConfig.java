package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Configuration of one identity extra field: its id, display name, whether it must be filled in
 * and the schema its value follows.
 */
public class IdentityConfig
{
    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("isRequired")
    private boolean required;

    @SerializedName("schema")
    private JsonSchema schema;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JsonSchema getSchema() {
        return schema;
    }

    public boolean isRequired() {
        return required;
    }
}
