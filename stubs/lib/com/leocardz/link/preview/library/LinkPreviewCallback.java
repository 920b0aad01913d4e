/*
 * Stand-in for the link-preview library (com.leocardz.link.preview.library), which no registry
 * serves. Own code written for the app's link previews; the page is fetched and read with jsoup.
 */
package com.leocardz.link.preview.library;

/** Hears of a preview: before the page is fetched, and with what was found (on the main looper). */
public interface LinkPreviewCallback {

    void onPre();

    /** isNull is true when nothing could be read from the page. */
    void onPos(SourceContent sourceContent, boolean isNull);
}
