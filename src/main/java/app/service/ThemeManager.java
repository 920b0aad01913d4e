/*
 * Holds the app's current branding (colors, drawables and strings) and styles widgets from it.
 * loadTheme fetches a theme from the API only when theming is enabled and none is cached as JSON
 * under "keyTheme"; it then stores it, applies strings and colors, and loads images. Images load
 * one at a time in the order logo, logo background, background, and the caller's DoneListener
 * fires once that chain ends. The style methods read the color fields, so applyColors must run
 * before them; until then those fields are zero. reapplyTheme applies whatever is cached, and
 * clearTheme drops the cache and falls back to resource defaults.
 */
package app.service;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import app.core.AppConfig;
import app.core.BackgroundExecutor;
import app.image.ImageLoadCallback;
import app.image.ImageLoader;
import app.image.ImageRequest;
import app.image.ImageTask;
import app.network.api.ApiClient;
import app.network.api.ThemeCallAdapter;
import app.network.core.ApiCallback;
import app.network.core.ApiError;
import app.prefs.PreferenceStore;
import app.prefs.MivarenPrefs;
import app.util.AppUtils;
import com.talvolia.datamodel.Theme;
import com.talvolia.datamodel.ThemeBEO;

import org.aaafoundation.fleet.R;

public class ThemeManager implements AppService {
    /**
     * Static, so it is shared by every ThemeManager; styleCheckBox clears it on first use.
     */
    public static boolean firstPass = true;

    public UserSession serviceLocator;
    public Context context;
    public PreferenceStore preferences;
    public ImageLoader imageLoader;
    public Resources resources;

    /**
     * Set by applyColors from the theme or from resource defaults.
     */
    public int primaryColor;
    public int secondaryColor;

    public int accent1Color;

    public int landingColor;

    /**
     * Derived in applyColors by darken, from accent1Color and landingColor; used for pressed
     * backgrounds.
     */
    public int darkAccentColor;
    public int darkLandingColor;

    /**
     * Fixed resource colors, loaded in applyColors whatever the theme holds.
     */
    public int whiteColor;
    public int grayColor;
    public int lightGrayColor;
    public int darkGrayColor;
    public int blackColor;

    /**
     * Each holds either a downloaded theme image or the resource default set by loadImages; all
     * are null after clearTheme until reapplyTheme reloads defaults.
     */
    public Drawable logoDrawable;
    public Drawable landingLogoDrawable;
    public Drawable landingBackgroundDrawable;

    public String appName;
    public String privacyUrl;
    public String termsUrl;
    public String supportEmail;

    /**
     * Selects which theme URL loadThemeImage reads and which drawable field receives the result.
     */
    public enum ThemeImageType {
        LOGO, LOGO_BACKGROUND, BACKGROUND
    }

    public interface ImageLoadListener {
        void done();
    }

    public interface DoneListener {
        void done();
    }

    /**
     * Adapts a DoneListener to the image chain, tolerating a null DoneListener.
     */
    private class ThemeReloadCallback implements ImageLoadListener {
        DoneListener callback;

        ThemeReloadCallback(DoneListener callback) {
            this.callback = callback;
        }

        @Override
        public void done() {
            if (callback != null) {
                callback.done();
            }
        }
    }

    // Loads the logo background and then the background image, one after the other
    private class ThemeImageChain implements ImageLoadListener {
        Theme theme;
        ImageLoadListener listener;

        ThemeImageChain(Theme theme, ImageLoadListener listener) {
            this.theme = theme;
            this.listener = listener;
        }

        @Override
        public void done() {
            // LOGO has already settled when done() fires here. A missing or failed image still
            // advances the chain, so the flush is always reached.
            loadThemeImage(theme, ThemeImageType.LOGO_BACKGROUND, new ImageLoadListener() {
                @Override
                public void done() {
                    loadThemeImage(theme, ThemeImageType.BACKGROUND, new ImageLoadListener() {
                        @Override
                        public void done() {
                            imageLoader.flush();

                            if (listener != null) {
                                listener.done();
                            }
                        }
                    });
                }
            });
        }
    }


    public Button styleButton(Button btn) {
        // ColorStateList picks the first state set that matches. Because state_enabled is listed
        // first, an enabled button shows white text even when pressed, and the light gray entries
        // apply only to disabled buttons.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        whiteColor,
                        lightGrayColor,
                        lightGrayColor
                }
        );

        btn.setTextColor(colors);

        // Pressed uses darkLandingColor; every other state uses landingColor.
        ColorStateList backgroundColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{}
                },
                new int[]{
                        this.darkLandingColor,
                        this.landingColor
                }
        );

        btn.setBackground(AppUtils.tintDrawableList(ContextCompat.getDrawable(context, R.drawable.button_background), backgroundColor));

        return btn;
    }

    public Button styleButtonForTheme(Button btn) {

        // A dark accent gets white text and a light one gets black, so the label contrasts with
        // the background.
        boolean isDarkButton = isDark(accent1Color);
        // Pressed is listed first here, so pressing overrides the enabled color, and disabled
        // buttons fall through to gray text on a light gray background.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        isDarkButton ? darkGrayColor : lightGrayColor,
                        isDarkButton ? whiteColor : blackColor,
                        grayColor
                }
        );

        btn.setTextColor(colors);

        ColorStateList backgroundColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        darkAccentColor,
                        accent1Color,
                        lightGrayColor
                }
        );

        btn.setBackground(AppUtils.tintDrawableList(ContextCompat.getDrawable(context, R.drawable.button_background), backgroundColor));

        return btn;
    }

    public CheckBox styleCheckBox(CheckBox chk) {
        // Both entries are accent1Color, so the box has the same tint whether enabled or not.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{}
                },
                new int[]{
                        this.accent1Color,
                        this.accent1Color
                }
        );

        ColorStateList background = colors;

        Drawable tintedButtonDrawable = AppUtils.tintDrawableList(ContextCompat.getDrawable(context, R.drawable.checkbox_background), background);

        chk.setButtonDrawable(tintedButtonDrawable);

        // The very first checkbox gets styled a second time
        if (firstPass) {
            // Clearing the flag before the recursive call is what ends the recursion after one
            // extra pass.
            firstPass = false;
            chk = styleCheckBox(chk);
        }

        return chk;
    }

    public ImageButton styleToggle(ImageButton tgl) {
        // Selected toggles take the green3 resource color; all others take grayColor.
        ColorStateList colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.green3),
                        this.grayColor
                }
        );

        ColorStateList background = colors;

        Drawable tintedButtonDrawable = AppUtils.tintDrawableList(ContextCompat.getDrawable(context, R.drawable.toggle_background), background);

        tgl.setBackground(tintedButtonDrawable);

        return tgl;
    }

    /**
     * Produces the pressed-state shade by shifting HSV brightness. Dark colors (value below 0.5)
     * are brightened by 20% and capped at 1.0, and light ones are dimmed by 20%. A value of 0.4
     * becomes 0.48 and 0.9 becomes 0.72, while hue and saturation are kept.
     */
    public final int darken(int color) {
        boolean isDark = isDark(color);
        int newColor;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        if (isDark) {
            hsv[2] *= 1.2f;
            hsv[2] = Math.min(hsv[2], 1.0f);
            newColor = Color.HSVToColor(hsv);
        } else {
            hsv[2] *= 0.8f;
            newColor = Color.HSVToColor(hsv);
        }

        return newColor;
    }

    public final boolean isDark(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Only the HSV value counts, which is the largest RGB channel scaled to 0..1; pure red
        // (value 1.0) is light, while #404040 (about 0.25) is dark.
        return hsv[2] < 0.5f;
    }

    public void loadThemeImage(Theme theme, ThemeImageType type, ImageLoadListener listener) {
        String url = null;

        switch (type) {
            case LOGO_BACKGROUND:
                url = theme.getLandingLogoURL();
                break;

            case LOGO:
                url = theme.getLogoURL();
                break;

            case BACKGROUND:
                url = theme.getLandingURL();
                break;
        }

        // A theme without this URL skips straight to the next step. listener is called here
        // without a null check, so callers must pass one.
        if (url == null) {
            listener.done();
            return;
        }

        final ThemeImageType finalType = type;
        ImageRequest request = new ImageRequest(resources, imageLoader, new ImageLoadCallback() {
            @Override
            public void onImageLoaded(Bitmap drawable) {
                BitmapDrawable bm = new BitmapDrawable(resources, drawable);

                // The final copy of type, captured by the anonymous callback, picks the field to
                // fill.
                switch (finalType) {
                    case LOGO_BACKGROUND:
                        landingLogoDrawable = bm;
                        break;

                    case LOGO:
                        logoDrawable = bm;
                        break;

                    case BACKGROUND:
                        landingBackgroundDrawable = bm;
                        break;
                }

                if (listener != null) {
                    listener.done();
                }
            }

            @Override
            public void onImageError(String msg) {
                // A failed download still calls done so a chain keeps moving; the field keeps its
                // previous drawable, normally the default set by loadImages.
                if (listener != null) {
                    listener.done();
                }
            }
        });

        // The download runs on BackgroundExecutor, and the callbacks above store the drawable when
        // it finishes.
        BackgroundExecutor.execute(new ImageTask(request, url));
    }

    public void loadTheme(final DoneListener callback) {
        String jsonTheme = ((MivarenPrefs) preferences).prefs.getString("keyTheme", null);
        Theme theme = AppUtils.fromJson2(jsonTheme, Theme.class);

        // A cached theme is neither re-fetched nor applied here. Without theming, or with a cache,
        // the callback fires at once with no changes, and on this path it is not checked for null.
        if (AppConfig.isThemeEnabled(context) && theme == null) {
            UserSession session = serviceLocator;
            ApiCallback themeCallback = new ApiCallback() {
                @Override
                public void onFailure(ApiError err) {
                    if (callback != null) {
                        callback.done();
                    }
                }

                @Override
                public void onSuccess(Object o) {
                    ThemeBEO t = (ThemeBEO) o;

                    // A null response or a response without a theme ends with done and leaves the
                    // current values in place.
                    if (t != null) {
                        Theme theme = t.getTheme();

                        if (theme != null) {
                            ((MivarenPrefs) preferences).putObject("keyTheme", t.getTheme());

                            applyStrings(theme);
                            applyColors(theme);
                            // On this path the callback fires only after the image chain finishes,
                            // not when onSuccess returns.
                            loadImages(theme, new ThemeReloadCallback(callback));

                            return;
                        }
                    }

                    if (callback != null) {
                        callback.done();
                    }
                }
            };
            ApiClient apiClient = session.apiClient;
            // The request is asynchronous, so loadTheme returns before either callback runs.
            apiClient.api.getTheme(apiClient.getAuthToken()).enqueue(new ThemeCallAdapter(apiClient, themeCallback));
        } else {
            callback.done();
        }
    }

    public final void applyColors(Theme theme) {
        String primaryColor = null;
        String secondaryColor = null;
        String accent1Color = null;
        String accent2Color = null;
        String accent3Color = null;
        String landingColor = null;

        if (theme != null) {
            primaryColor = theme.getPrimaryColor();
            secondaryColor = theme.getSecondaryColor();
            accent1Color = theme.getAccent1Color();
            accent2Color = theme.getAccent2Color();
            accent3Color = theme.getAccent3Color();
            landingColor = theme.getLandingColor();
        }

        // Null or empty theme colors fall back to resource colors. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, which stops the method partway.
        this.primaryColor = primaryColor != null && primaryColor.length() > 0 ? Color.parseColor(primaryColor) : ContextCompat.getColor(context, R.color.primary1);
        this.secondaryColor = secondaryColor != null && secondaryColor.length() > 0 ? Color.parseColor(secondaryColor) : ContextCompat.getColor(context, R.color.secondary1);
        this.accent1Color = accent1Color != null && accent1Color.length() > 0 ? Color.parseColor(accent1Color) : ContextCompat.getColor(context, R.color.accent1);

        if (accent2Color != null && accent2Color.length() > 0) {
            Color.parseColor(accent2Color);
        } else {
            ContextCompat.getColor(context, R.color.accent2);
        }

        if (accent3Color != null && accent3Color.length() > 0) {
            Color.parseColor(accent3Color);
        } else {
            ContextCompat.getColor(context, R.color.accent3);
        }

        this.landingColor = landingColor != null && landingColor.length() > 0 ? Color.parseColor(landingColor) : ContextCompat.getColor(context, R.color.landingColor);
        // The pressed shades are derived after the base colors are final, so they follow the
        // theme.
        darkAccentColor = darken(this.accent1Color);
        darkLandingColor = darken(this.landingColor);

        whiteColor = ContextCompat.getColor(context, R.color.white);
        grayColor = ContextCompat.getColor(context, R.color.gray);
        lightGrayColor = ContextCompat.getColor(context, R.color.light_gray);
        darkGrayColor = ContextCompat.getColor(context, R.color.dark_gray);
        blackColor = ContextCompat.getColor(context, R.color.black);
    }

    public final void loadImages(Theme theme, ImageLoadListener listener) {
        // Defaults are put in place first, so a missing or failed theme image leaves the resource
        // drawable showing.
        if (logoDrawable == null) {
            logoDrawable = ContextCompat.getDrawable(context, R.drawable.logo);
        }

        if (landingLogoDrawable == null) {
            landingLogoDrawable = ContextCompat.getDrawable(context, R.drawable.landing_logo);
        }

        if (landingBackgroundDrawable == null) {
            landingBackgroundDrawable = ContextCompat.getDrawable(context, R.drawable.landing_background);
        }

        // With no theme only the defaults are set, and listener is never called.
        if (theme == null) {
            return;
        }

        // LOGO loads first; ThemeImageChain continues with the other two when it completes.
        loadThemeImage(theme, ThemeImageType.LOGO, new ThemeImageChain(theme, listener));
    }

    public final void applyStrings(Theme theme) {
        String appName = null;
        String privacyUrl = null;
        String termsUrl = null;
        String supportEmail = null;

        if (theme != null) {
            appName = theme.getAppName();
            privacyUrl = theme.getPrivacyPolicyURL();
            termsUrl = theme.getTermsOfServiceURL();
            supportEmail = theme.getSupportEmail();
        }

        // Null or empty strings fall back to the app_name resource, or to AppUtils.getMetaString
        // values under "privacy.url", "tou.url" and "support.email".
        this.appName = (appName == null || appName.length() <= 0) ? this.resources.getString(R.string.app_name) : appName;
        this.privacyUrl = privacyUrl == null || privacyUrl.length() <= 0 ? AppUtils.getMetaString(this.context, "privacy.url") : privacyUrl;
        this.termsUrl = termsUrl == null || termsUrl.length() <= 0 ? AppUtils.getMetaString(this.context, "tou.url") : termsUrl;
        this.supportEmail = supportEmail == null || supportEmail.length() <= 0 ? AppUtils.getMetaString(this.context, "support.email") : supportEmail;
    }

    public final void reapplyTheme() {
        // With nothing cached, every value falls back to its default. Images load here without a
        // completion listener.
        String jsonTheme = ((MivarenPrefs) preferences).prefs.getString("keyTheme", null);
        Theme theme = AppUtils.fromJson2(jsonTheme, Theme.class);

        applyStrings(theme);
        applyColors(theme);
        loadImages(theme, null);
    }

    public void clearTheme() {
        String jsonTheme = ((MivarenPrefs) preferences).prefs.getString("keyTheme", null);
        Theme theme = AppUtils.fromJson2(jsonTheme, Theme.class);

        // Without a cached theme, nothing is cleared or reapplied.
        if (theme != null) {
            imageLoader.clearCache();
            ((MivarenPrefs) preferences).prefs.edit().remove("keyTheme").apply();

            // Nulling the drawables lets loadImages, which only fills null fields, reinstall the
            // resource defaults.
            logoDrawable = null;
            landingLogoDrawable = null;
            landingBackgroundDrawable = null;

            // SharedPreferences.apply updates the in-memory values at once, so reapplyTheme
            // already reads no theme and restores the defaults.
            reapplyTheme();
        }
    }
}
