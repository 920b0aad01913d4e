package app.core;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import app.prefs.MivarenPrefs;
import app.util.AppUtils;
import org.aaafoundation.fleet.R;

/**
 * A collection of methods to look up app configuration variables.
 *
 * <p>Values are read from the application meta data using the meta keys listed by each method.
 * Boolean values fall back to the hard coded default value given below.
 */
public class AppConfig {

  /**
   * Build targets read from the meta data; getEnvironment maps any unknown value to REL.
   */
  public enum Environment {
    DEV,
    STG,
    REL
  };

  public enum Region {US, EU};

  public static AppConfig.Environment getEnvironment(Context context) {
    String environment = AppUtils.getMetaString(context, "com.tourmalinelabs.target");
    if (environment == null) {
      environment = "";
    }
    // Matching is exact and case sensitive: a missing key becomes "" and, like "dev" or any other
    // value, yields REL.
    switch (environment) {
      case "DEV":
        return AppConfig.Environment.DEV;
      case "STG":
        return AppConfig.Environment.STG;
      default:
        return AppConfig.Environment.REL;
    }
  }

  /**
   * Determines if data collection is enabled or disabled.
   *
   * <ul> <li> Meta data: app.datacollector.enable </ul>
   *
   * @param context the context
   * @return {@code true} if data collection is enabled or {@code false} if data collection is
   *     disabled
   */
  public static boolean isDataCollectionEnabled(Context context) {
    return AppUtils.getMetaBoolean(context, "app.datacollector.enable", false);
  }

  public static boolean isDebugEnabled(Context context) {
    return AppUtils.getMetaBoolean(context, "debug.enable", false);
  }

  /**
   * Returns the GitHub token stored in the preferences, or the meta data value if none is stored.
   */
  public static String getGitHubToken(Context context) {
    // A non-empty token saved in preferences wins; the meta data is read only when the stored
    // value is null or empty. The result may still be null.
    String uts = ((MivarenPrefs) MivarenPrefs.getInstance(context)).preferences
        .getString("keyGitHubToken", null);
    String mus = null;
    if (uts == null || uts.isEmpty()) {
      mus = AppUtils.getMetaString(context, "com.github.token");
    }
    return uts != null && !uts.isEmpty() ? uts : mus;
  }

  public static String getLocale(Context context) {
    // Device language code, for example "en", used only when the locale string resource is absent.
    String defaultValue = Locale.getDefault().getLanguage();
    String locale;
    try {
      locale = context.getResources().getString(R.string.locale);
    } catch (Resources.NotFoundException nfe) {
      locale = defaultValue;
    }
    return locale;
  }

  public static boolean isPublicDeploymentEnabled(Context context) {
    // Unlike the other flags, this one and the rooted check default to enabled when the key is
    // missing.
    return AppUtils.getMetaBoolean(context, "public.deployment.enable", true);
  }

  public static boolean isDeviceRootedCheckEnabled(Context context) {
    return AppUtils.getMetaBoolean(context, "device.rooted.enable", true);
  }

  public enum ScoreType {
    SCORE_MIVAREN,
    SCORE_ACCUSCORE,
    SCORE_LAFARGE
  };

  public static ScoreType getScoreType(Context context) {
    // Exact lowercase values only; null or anything else keeps SCORE_MIVAREN.
    ScoreType type = ScoreType.SCORE_MIVAREN;
    String scoreType = AppUtils.getMetaString(context, "score.type");
    if (scoreType != null) {
      if (scoreType.equals("accuscore")) {
        type = ScoreType.SCORE_ACCUSCORE;
      } else if (scoreType.equals("lafarge")) {
        type = ScoreType.SCORE_LAFARGE;
      }
    }
    return type;
  }

  public static boolean isThemeEnabled(Context context) {
    return AppUtils.getMetaBoolean(context, "theme.enable", false);
  }

  public static String getApiKey(Context context) {
    return AppUtils.getMetaString(context, "com.tourmalinelabs.api_key");
  }
}
