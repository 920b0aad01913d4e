package com.talvolia.datamodel;

import com.mivaren.context.Tag;

/**
 * Job tag shown as a coloured chip. Tags from the engine carry no colour and get the default one.
 */
public class BWTag
{
    public static final int DEFAULT_COLOR = 0xFF9E9E9E;

    private String value;
    private int color;

    public BWTag(Tag tag)
    {
        this(tag.Value(), DEFAULT_COLOR);
    }

    public BWTag(String value, int color)
    {
        this.value = value;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getValue() {
        return value;
    }
}
