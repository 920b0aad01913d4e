/*
 * Holds a JSON Schema fragment filled in by Gson, with the JSON key "instanceof" mapped to
 * instanceOf. getDataType only ever returns typeDate, typeString or typeUnknown. getPattern swaps
 * an absent pattern for one that matches anything.
 */
package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class JsonSchema
{
    public static enum DataType
    {
        typeUnknown,
        typeDate,
        typeString,
        typeInteger,
        typeNumber,
        typeBoolean,
        typeNull
    }

    /**
     * Checks instanceOf first, ignoring case under Locale.US, so instanceof "Date" together with
     * type "string" gives typeDate; any other type, such as "integer", gives typeUnknown.
     */
    public DataType getDataType()
    {
        if(instanceOf != null)
            if(instanceOf.toLowerCase(Locale.US).equals("date"))
                return DataType.typeDate;
        if(type != null)
            if(type.toLowerCase(Locale.US).equals("string"))
                return DataType.typeString;
        return DataType.typeUnknown;

    }

    public String getInstanceOf() {
        return instanceOf;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getMaximum() {
        return maximum;
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMinimum() {
        return minimum;
    }

    /**
     * Null or empty gives ".*", which matches any input.
     */
    public String getPattern() {
        if(pattern == null || pattern.isEmpty())
            return ".*";
        return pattern;
    }

    public String getType() {
        return type;
    }

    @SerializedName("instanceof")
    private String instanceOf;
    private String type;
    private String pattern;
    /**
     * These ints stay 0 when the JSON leaves them out, so 0 can't be told apart from an explicit
     * zero.
     */
    private int maxLength;
    private int minLength;
    private int maximum;
    private int minimum;

}
