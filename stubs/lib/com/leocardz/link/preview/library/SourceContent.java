/*
 * Stand-in for the link-preview library (com.leocardz.link.preview.library), which no registry
 * serves. Own code written for the app's link previews; the page is fetched and read with jsoup.
 */
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

/** What a page says about itself: title, description and image urls. */
public class SourceContent {

    private String title = "";
    private String description = "";
    private final List<String> images = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    /** Absolute image urls, the page's chosen one first. */
    public List<String> getImages() {
        return images;
    }
}
