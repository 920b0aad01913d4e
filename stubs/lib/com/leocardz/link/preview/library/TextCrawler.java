/*
 * Stand-in for the link-preview library (com.leocardz.link.preview.library), which no registry
 * serves. Own code written for the app's link previews; the page is fetched and read with jsoup.
 */
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/** Fetches a page in the background and reads its preview; one preview at a time. */
public class TextCrawler {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "link-preview");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static final int TIMEOUT = 15000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Future<?> task;

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        cancel();
        if (callback != null) {
            callback.onPre();
        }
        task = EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean found = false;
                try {
                    Connection.Response response = Jsoup.connect(withScheme(url)).timeout(TIMEOUT).followRedirects(true).execute();
                    Document document = response.parse();
                    content.setTitle(firstOf(meta(document, "og:title"), document.title()));
                    content.setDescription(firstOf(meta(document, "og:description"), meta(document, "description")));
                    String image = meta(document, "og:image");
                    if (!image.isEmpty()) {
                        content.getImages().add(absolute(document, image));
                    }
                    for (Element img : document.select("img[src]")) {
                        String src = img.absUrl("src");
                        if (!src.isEmpty() && !content.getImages().contains(src)) {
                            content.getImages().add(src);
                        }
                    }
                    found = !content.getTitle().isEmpty() || !content.getDescription().isEmpty() || !content.getImages().isEmpty();
                } catch (IOException | IllegalArgumentException e) {
                    // nothing could be read: the callback hears isNull
                }
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final boolean isNull = !found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPos(content, isNull);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }

    private static String withScheme(String url) {
        return url.matches("(?i)^[a-z][a-z0-9+.-]*://.*") ? url : "http://" + url;
    }

    /** The content of a meta tag by property or name, or "". */
    private static String meta(Document document, String key) {
        Element element = document.selectFirst("meta[property=" + key + "], meta[name=" + key + "]");
        return element != null ? element.attr("content").trim() : "";
    }

    private static String absolute(Document document, String url) {
        Element link = document.createElement("a").attr("href", url);
        link.setBaseUri(document.location());
        String absolute = link.absUrl("href");
        return absolute.isEmpty() ? url : absolute;
    }

    private static String firstOf(String first, String second) {
        return first != null && !first.isEmpty() ? first : (second != null ? second.trim() : "");
    }
}
