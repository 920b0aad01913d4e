package com.talvolia.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ResourceCache;
import app.core.TypefaceCache;
import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;

import com.squareup.picasso.Picasso;

import java.net.URI;

import org.aaafoundation.fleet.R;

/**
 * Shows a link preview whose title, description and image come from the shared ResourceCache,
 * keyed by the exact url string.
 */
public class LinkView extends LinearLayout {

    // Content view reference
    public View root;

    // Sub-view references
    public ImageView imageView;
    public TextView titleView;
    public TextView urlView;
    public TextView descriptionView;
    public ImageView disclosureView;
    public String url;
    public ResourceCache cache;
    public TextCrawler loader;

    /**
     * Instantiates a new Link view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public LinkView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load the layout
        root = LinearLayout.inflate(context, R.layout.view_link, this);

        // Get sub-view references
        imageView = root.findViewById(R.id.iv_image);
        titleView = root.findViewById(R.id.tv_title);
        urlView = root.findViewById(R.id.tv_url);
        descriptionView = root.findViewById(R.id.tv_description);
        disclosureView = root.findViewById(R.id.iv_disclosure);

        Typeface tf = TypefaceCache.loadTypeface(context, "fonts/Lato-Regular.ttf");
        Typeface btf = TypefaceCache.loadTypeface(context, "fonts/Lato-Bold.ttf");
        titleView.setTypeface(btf);
        urlView.setTypeface(tf);
        descriptionView.setTypeface(tf);

        // Get the shared cache, creating it on first use
        ResourceCache resourceCache;
        // Several LinkViews can be built on different threads, so the check and the creation
        // happen under one lock to keep a single shared instance.
        synchronized (ResourceCache.lock) {
            if (ResourceCache.instance == null) {
                ResourceCache.instance = new ResourceCache();
            }
            resourceCache = ResourceCache.instance;
        }
        cache = resourceCache;

        loader = new TextCrawler();
    }

    /**
     * Sets content.
     *
     * @param entry the entry
     */
    private void setContent(ResourceCache.CacheEntry entry) {
        // Uses the field, not a parameter, so the url from the last load2 call is the one shown.
        setUrl(url);
        titleView.setText(entry.value);
        descriptionView.setText(entry.source);

        // The image url is taken from the entry's tag.
        Picasso.with(getContext()).load(entry.tag).into(imageView);
    }

    private void setUrl(String url) {
        try {
            URI uri = new URI(url);
            urlView.setText(uri.getHost() + uri.getPath());
        } catch (Exception e) {
            // A malformed or null url is shown as given.
            urlView.setText(url);
        }
    }

    /**
     * Sets url.
     *
     * @param url        the url to load
     * @param verboseMode the verboseMode
     */
    public void load2(String url, boolean verboseMode) {
        this.url = url;
        // Load as verbose content
        if (verboseMode) {
            // Set content view visible
            setContentVisible(true);
            // Get the cache entry, if one is available
            ResourceCache.CacheEntry entry = this.cache.entries.get(url);
            // If cached entry is found, update timestamp to latest time
            if (entry != null) {
                // A hit refreshes the entry's timestamp, so entries that are read often count as
                // recent.
                entry.timestamp = System.currentTimeMillis();

            }
            // If cache entry is found, populate content using it
            if (entry != null) {
                setContent(entry);
            } else {
                // Otherwise, show the URL text and clear the rest
                setUrl(url);
                // Clears text and image from an earlier load2 call, so the new url never shows
                // stale preview data.
                titleView.setText(null);
                descriptionView.setText(null);
                imageView.setImageDrawable(null);

                // Load the preview in the background
                final String requested = this.url;
                this.loader.makePreview(new LinkPreviewCallback() {
                    @Override
                    public void onPre() {
                    }

                    @Override
                    public void onPos(SourceContent content, boolean isNull) {
                        if (isNull) {
                            return;
                        }
                        // The preview is cached under the requested url; the view shows it only
                        // if no other url was loaded meanwhile.
                        String image = content.getImages().isEmpty() ? null : content.getImages().get(0);
                        ResourceCache.CacheEntry loaded = new ResourceCache.CacheEntry(requested, content.getTitle(), content.getDescription(), image);
                        synchronized (ResourceCache.lock) {
                            cache.entries.put(requested, loaded);
                        }
                        if (requested.equals(LinkView.this.url)) {
                            setContent(loaded);
                        }
                    }
                }, this.url);
            }
            // Load as basic content (content view hidden)
        } else {
            // Set content view hidden
            setContentVisible(false);
            setUrl(url);
            titleView.setText(null);
            descriptionView.setText(null);
            imageView.setImageDrawable(null);

        }
    }

    /**
     * Sets content visible.
     *
     * @param visible the visible
     */
    public final void setContentVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden views take no space in the row.
        int visibility = visible ? View.VISIBLE : View.GONE;
        this.titleView.setVisibility(visibility);
        this.descriptionView.setVisibility(visibility);
        this.imageView.setVisibility(visibility);
        // The disclosure view is always in the opposite state from the content views.
        this.disclosureView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void finalize() {
        // Cancel any load that is pending
        this.loader.cancel();
    }
}
