package com.talvolia.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the theme response.
 */
public class ThemeBEO
{
    @SerializedName("theme")
    private Theme theme;

    public Theme getTheme() {
        return theme;
    }
}
