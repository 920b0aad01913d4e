/*
 * Error screen shown when launching fails. It applies the theme's landing background and logo,
 * shows the error description passed in the intent extras, and offers a button that returns to
 * LauncherActivity.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import app.service.ThemeManager;

import org.aaafoundation.fleet.R;

public class LaunchErrorActivity extends Activity {

    public ThemeManager branding;

    /**
     * Looks the theme up once from the service factory under id 29 and caches it, so the later
     * calls in onCreate reuse it.
     */
    public final ThemeManager getBranding() {
        if (branding == null) {
            branding = (ThemeManager) ServiceFactory.getInstance(getApplicationContext()).getService(29);
        }
        return branding;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_error_layout);
        getWindow().setBackgroundDrawable(getBranding().landingBackgroundDrawable);

        // Top image
        ImageView image = (ImageView) findViewById(R.id.logo);
        image.setImageDrawable(getBranding().landingLogoDrawable);

        Typeface mediumTypeFace = TypefaceCache.loadTypeface(this, "fonts/Lato-Regular.ttf");
        TextView text_view = (TextView) findViewById(R.id.text_view_error_text);
        text_view.setTypeface(mediumTypeFace);

        Bundle b = getIntent().getExtras();
        String description = (b == null) ? null : b.getString("ErrorDescKey");
        text_view = (TextView) findViewById(R.id.text_view_error_code);
        text_view.setTypeface(mediumTypeFace);
        // Missing extras, a missing key or an empty string all show "(?)"; a description such as
        // timeout shows as "(timeout)".
        text_view.setText((description == null || description.isEmpty())? "(?)" : "(" + description + ")");

        Button button = findViewById(R.id.lauch_button);
        button.setTypeface(mediumTypeFace);
        getBranding().styleButton(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear the top of the stack
                Intent intent = new Intent(LaunchErrorActivity.this, LauncherActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an existing LauncherActivity in the task is
                // brought forward and everything above it is cleared, rather than stacking a new
                // launcher.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // Both animations use the same resource, so the switch shows no slide. finish
                // removes this screen even if it was not cleared.
                overridePendingTransition(R.anim.stay, R.anim.stay);
                finish();
            }
        });
    }
}
