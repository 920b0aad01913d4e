/*
 * Static helpers shared by the app's screens, storage and background work: dialogs and screen
 * navigation, time and text parsing, map markers and bounding boxes, bitmap decoding, zip and file
 * cleanup, SQLite table creation, HTTP cache headers, WorkManager enum conversion and a
 * length-prefixed Parcel field format. The Parcel helpers form one format. Each field starts with
 * a header int whose low 16 bits hold the field id and whose high 16 bits hold the body size, or
 * 0xFFFF with the size in the next int. Writers reserve the size slot and patch it afterward, and
 * readers jump to the recorded end. The time helpers chain normalizeTime, parseTime and
 * calendarToMillis or formatTime. The only shared state is the cached reflective suppressLayout
 * lookup.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;


import app.core.ActivityRunnable;
import app.core.BackgroundExecutor;
import app.core.Section;
import app.core.ToastRunnable;
import app.fleet.ui.TabSelector;
import app.image.ImageLoader;
import app.service.AddressLookupTask;
import app.service.TripEndCallbacks;
import app.ui.WebViewFragment;
import app.ui.listeners.FragmentDismissListener;
import app.ui.listeners.ScreenHeightLayoutListener;

import androidx.vectordrawable.graphics.drawable.PathInterpolatorCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.work.BackoffPolicy;
import androidx.work.ContentUriTriggers;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyLog;

import com.talvolia.activities.CollectorActivity;
import com.talvolia.activities.JobLogsActivity;
import com.talvolia.activities.JobsActivity;
import com.talvolia.activities.ScoreActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.activities.StatusActivity;
import com.talvolia.activities.TripsActivity;
import com.talvolia.messaging.ui.activity.AnnouncementsListActivity;
import com.talvolia.messaging.ui.activity.ConversationsListActivity;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.aaafoundation.fleet.R;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppUtils {

  /**
   * Cached result of the reflective lookup in suppressLayout; it stays null when the lookup
   * failed, and later calls then do nothing.
   */
  public static Method suppressLayoutMethod;
  /**
   * Set after the first lookup attempt, whether it succeeded or not, so later calls skip the
   * reflection.
   */
  public static boolean suppressLayoutChecked;

  /**
   * Shows a non-cancelable OK dialog with the network error title and connectivity hint; with a
   * null listener, OK just closes it.
   */
  public static void showNetworkError(Context context) {
    showOkDialog(context,
      context.getResources().getString(R.string.network_error),
      context.getResources().getString(R.string.check_nw_connectivity),
      null);
  }

  /**
   * Builds, without showing, a non-cancelable dialog around the caller's view with OK and Cancel
   * buttons; showConfirmDialog builds and shows it in one step.
   */
  public static AlertDialog createConfirmDialog(Context context, View view, String title,
                                                final DialogInterface.OnClickListener okListener,
                                                final DialogInterface.OnClickListener noListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(view);
    builder.setTitle(title);
    builder.setCancelable(false);

    builder.setPositiveButton(context.getResources().getString(org.aaafoundation.fleet.R.string.ok), okListener);
    builder.setNegativeButton(context.getResources().getString(org.aaafoundation.fleet.R.string.cancel), noListener);

    return builder.create();
  }

  /**
   * The first VIN in scanned text, or "" when there is none. The text is matched as scanned first,
   * and with spaces removed only if that finds nothing. The word boundaries let a VIN inside longer
   * text match, while a run longer than 21 characters yields no match rather than a partial one.
   */
  public static String findScannedVin(String scan) {
    Pattern pattern = Pattern.compile("\\b[A-Z0-9]{17,21}\\b");
    Matcher matcher = pattern.matcher(scan);
    if (!matcher.find()) {
      matcher = pattern.matcher(scan.replace(" ", ""));
      if (!matcher.find()) {
        return "";
      }
    }
    return matcher.group(0);
  }

  /**
   * Observes data with the owner's lifecycle only while the view is attached to a window, so a
   * recycled row's observer is removed when its view detaches.
   */
  public static <T> void observeWhileAttached(View view, final LifecycleOwner owner, final LiveData<T> data,
                                              final Observer<T> observer) {
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        data.observe(owner, observer);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        data.removeObserver(observer);
      }
    });
  }

  /**
   * Linear search with objectsEqual, so a null item matches a null element. A null or empty array
   * gives false. The index is set to -1 when the loop runs off the end, so only a found index is
   * non-negative.
   */
  public static <T> boolean containsItem(T[] array, T item) {
    int size = 0;
    if (array != null) {
      size = array.length;
    }
    int index;
    for (index = 0; index < size; index++) {
      if (objectsEqual(array[index], item)) {
        break;
      }
    }
    if (index >= size) {
      index = -1;
    }
    return index >= 0;
  }

  /**
   * Renders the marker layout into a bitmap for a map marker at latlng. Index 0 is drawn as the
   * origin and index Size - 1 as the destination. When Size is 1 the single point is an origin,
   * because index 0 is checked first. Middle points show their own index, so for Size 4 the
   * markers read origin, 1, 2, destination.
   */
  public static MarkerOptions createAddressMarker(Context context, LatLng latlng, int markerIndex, int Size) {
    MarkerOptions options = new MarkerOptions();
    options.position(latlng);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View marker = inflater.inflate(R.layout.journey_address_marker, null);
    TextView textView = (TextView) marker.findViewById(R.id.text_view_icon);

    //set marker icon based on marker index
    if (markerIndex == 0) { //First location
      textView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_start));
      textView.setText(context.getText(R.string.origin_symbol));
      textView.setTextColor(ContextCompat.getColor(context, R.color.blue_2));
    } else if (markerIndex == (Size - 1)) { //Last Location
      textView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_stop));
      textView.setText(context.getText(R.string.destination_symbol));
      textView.setTextColor(ContextCompat.getColor(context, R.color.red_2));
    } else {
      textView.setBackground(ContextCompat.getDrawable(context, R.drawable.journey_address_intermediate));
      textView.setText(String.valueOf(markerIndex));
      textView.setTextColor(ContextCompat.getColor(context, R.color.black));
    }

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // The pixel counts are passed as measure specs with no mode bits, which MeasureSpec reads as
    // UNSPECIFIED. The marker therefore measures at its own wanted size rather than the screen
    // size, and the bitmap below takes that measured size.
    marker.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
    marker.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
    Bitmap bitmap = Bitmap.createBitmap(marker.getMeasuredWidth(), marker.getMeasuredHeight(),
      Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(bitmap);
    // The view is never attached to a window, so the measure and layout calls above are what make
    // drawing it onto the bitmap canvas possible.
    marker.draw(canvas);
    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    return options;
  }

  /**
   * Null or empty links are ignored; otherwise the parsed Uri goes to openUri, which swallows any
   * failure to launch.
   */
  public static void openUrl(Context context, String link) {
    if (isNullOrEmpty(link))
      return;
    openUri(context, Uri.parse(link));
  }

  /**
   * A missing point, or one whose latitude or longitude is within 0.1 degree of zero, counts as
   * invalid, so latitude 0.05 cancels at once. Otherwise the address lookup runs on
   * BackgroundExecutor with the same callback, and an exception while scheduling it also cancels.
   */
  public static void runWithValidPoint(Activity context, Point journeyPoint, TripEndCallbacks callback) {
    if (journeyPoint == null || Math.abs(journeyPoint.Latitude()) < 0.1
      || Math.abs(journeyPoint.Longitude()) < 0.1) {
      callback.onCancel();
    } else {
      try {
        BackgroundExecutor.execute(new AddressLookupTask(context, journeyPoint, callback));
      } catch (Exception e) {
        callback.onCancel();
      }
    }
  }

  public static String createWakeLockTag(PowerManager.WakeLock wakeLock, String str) {
    long t = android.os.Process.myPid();
    String identityHashCode = String.valueOf((t << 32) | System.identityHashCode(wakeLock));
    String valueOf = String.valueOf(TextUtils.isEmpty(null) ? "" : null);
    return valueOf.length() != 0 ? identityHashCode.concat(valueOf) : new String(identityHashCode);
  }

  /**
   * Converts a 24-hour "H:mm" or a 12-hour "h:mm am/pm" string to "HH:mm". With a suffix, 12 am
   * becomes hour 0 and pm hours other than 12 gain 12, so "7:05 pm" gives "19:05" and "12:30 am"
   * gives "00:30". Out-of-range values reset both fields, so "25:10" gives "00:00". A parse
   * failure, a null input or text without exactly one colon also gives "00:00".
   */
  public static String normalizeTime(String input) {
    int hour = 0;
    int minute = 0;
    try {
      String[] parts = input.split("\\:");
      if (parts.length == 2) {
        String[] minuteParts = parts[1].split(" ");
        // One token after the colon means 24-hour time with hours 0-23. Two tokens mean a 12-hour
        // value with an am/pm word and hours 0-12. Any other token count, such as "7:05 p m",
        // leaves 00:00.
        if (minuteParts.length == 1) {
          hour = Integer.valueOf(parts[0]);
          minute = Integer.valueOf(parts[1]);
          if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
            hour = 0;
            minute = 0;
          }
        } else if (minuteParts.length == 2) {
          hour = Integer.valueOf(parts[0]);
          minute = Integer.valueOf(minuteParts[0]);
          if (hour < 0 || hour > 12 || minute < 0 || minute > 59) {
            hour = 0;
            minute = 0;
          } else {
            // Lower-casing with the US locale makes the suffix check case-insensitive, so "PM" and
            // "P.M." both match.
            String tod = minuteParts[1].toLowerCase(Locale.US);
            if ("am".equals(tod) || "a.m.".equals(tod)) {
              if (hour == 12)
                hour = 0;
            } else if ("pm".equals(tod) || "p.m.".equals(tod)) {
              if (hour != 12)
                hour += 12;
            } else {
              // an unknown suffix only keeps the minutes
              hour = 0;
            }
          }
        }
      }
    } catch (Exception ex) {
      hour = 0;
      minute = 0;
    }
    // Each part is zero-padded to two digits, so hour 7 and minute 5 give "07:05".
    return String.format("%02d", Integer.valueOf(hour)) + ":" + String.format("%02d", Integer.valueOf(minute));
  }

  /**
   * Alternates characters, taking from input1 first, so "ace" and "bd" give "abcde". input1 must
   * be the same length as input2 or exactly one longer; any other lengths throw
   * IllegalArgumentException.
   */
  public static String interleave(String input1, String input2) {
    int difference = input1.length() - input2.length();
    if (difference < 0 || difference > 1)
      throw new IllegalArgumentException("Invalid input received");
    StringBuilder sb = new StringBuilder(input1.length() + input2.length());
    for (int i = 0; i < input1.length(); i++) {
      sb.append(input1.charAt(i));
      if (input2.length() > i)
        sb.append(input2.charAt(i));
    }
    return sb.toString();
  }

  /**
   * Hashes the string's bytes, in the platform default charset, with SHA-256 and returns standard
   * Base64 of the 32-byte digest, a 44-character string. It returns null only when the runtime has
   * no SHA-256.
   */
  public static String sha256Base64(String input) {
    MessageDigest sha256Digest;
    try {
      sha256Digest = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      Diag.e("HashHelper", "No SHA 256 wtf");
      return null;
    }

    sha256Digest.reset();
    byte[] hash = sha256Digest.digest(input.getBytes());
    // DEFAULT encoding ends the output with a newline, which trim removes.
    String base64Hash = android.util.Base64.encodeToString(hash, android.util.Base64.DEFAULT).trim();
    return base64Hash;
  }

  /**
   * Parses any accepted time string through parseTime and formats it by the device's 12/24-hour
   * setting. parseTime always fills both keys, so the lookups never unbox null.
   */
  public static String formatTimeString(String input, Context context) {
    HashMap<String, Integer> hm = (HashMap<String, Integer>) parseTime(input);
    return formatTime(hm.get("hour"), hm.get("minute"), context);
  }

  /**
   * Null-safe equality: two nulls are equal, and otherwise left's equals decides.
   */
  public static boolean objectsEqual(Object left, Object right) {
    return left == right || (left != null && left.equals(right));
  }

  /**
   * URL-safe Base64 with no line wrapping and no '=' padding, so 1 byte gives 2 characters and 3
   * bytes give 4. Null input gives null.
   */
  public static String encodeBase64(byte[] bytes) {
    if (bytes == null) {
      return null;
    }

    return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
      | android.util.Base64.NO_PADDING);
  }

  /**
   * Starts an ACTION_VIEW activity for the Uri. Null arguments do nothing, and any launch failure,
   * such as no app that can handle the Uri, is swallowed.
   */
  public static void openUri(Context context, Uri uri) {
    if (uri == null || context == null)
      return;
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    } catch (Exception ex) {
      ex.getMessage();
    }
  }

  /**
   * Sets the listener on the group and its direct children only; grandchildren inside nested
   * groups are not reached.
   */
  public static void setClickListenerOnAll(ViewGroup group, View.OnClickListener listener) {
    if (group == null)
      return;
    group.setOnClickListener(listener);
    for (int i = 0; i < group.getChildCount(); i++)
      group.getChildAt(i).setOnClickListener(listener);
  }

  /**
   * Truncates to whole minutes, then splits them into hours and minutes. For example, 5,400,000 ms
   * is 90 minutes and shows as 1 plus the hour label, a space, then 30 plus the minute label.
   * Under an hour the hour part is left out, and under a minute the result is 0 minutes.
   */
  public static String formatDuration(Context context, long miliseconds) {
    int mintues = (int) (miliseconds / 60000);
    int hours = mintues / 60;
    mintues = mintues % 60;
    return (hours > 0 ? hours + context.getResources().getString(org.aaafoundation.fleet.R.string.hr) + " " : "")
      + mintues + context.getResources().getString(org.aaafoundation.fleet.R.string.min);
  }

  /**
   * Leading and trailing whitespace does not count, so "  ab " has length 2. Null never meets a
   * minimum, not even 0.
   */
  public static boolean hasMinLength(String text, int minLength) {
    if (text == null) {
      return false;
    }

    return text.trim().length() >= minLength;
  }

  /**
   * Posts the toast to the main looper after 50 ms, so this can be called from a background
   * thread.
   */
  public static void showAlertSentError(Context context) {
    String error = context.getText(org.aaafoundation.fleet.R.string.error) + ", " +
      context.getText(org.aaafoundation.fleet.R.string.alert_sent_error);

    Handler handler = new Handler(Looper.getMainLooper());

    handler.postDelayed(new ToastRunnable(context, error),
      50);
  }

  /**
   * Reads the field's size from its header and throws ParseException unless it equals actualSize.
   * The fixed-width readers use this to reject a field of a different width. In the message, the
   * "expected" number is actualSize and the "got" number is the size found in the header.
   */
  public static void checkSize(Parcel in, int fieldType, int actualSize) {
    int desiredSize = readHeaderSize(in, fieldType);
    if (desiredSize != actualSize) {
      throw new SafeParcelReader.ParseException(
        "Expected size " + actualSize + " got " + desiredSize + " (0x" +
          Integer.toHexString(desiredSize) + ")",
        in);
    }
  }

  /**
   * Returns [northeast, southwest] corners that cover every point. A box with no height or no
   * width, as from a single point, is widened by 0.5 degree each way. So one point at 40, -75
   * gives corners (40.5, -74.5) and (39.5, -75.5). An empty list leaves the start values crossed,
   * and both corners become (0, 0).
   */
  public static List<Point> boundingBox(ArrayList<Point> journeyPointList) {
    List<Point> boxList = null;
    // The start values lie outside the valid coordinate ranges, so the first point sets every
    // edge.
    double north = -91;
    double south = 91;
    double east = -181;
    double west = 181;
    for (int i = 0; i < journeyPointList.size(); i++) {
      double lat = journeyPointList.get(i).Latitude();
      double lon = journeyPointList.get(i).Longitude();
      if (lat > north)
        north = lat;
      if (lat < south)
        south = lat;
      if (lon > east)
        east = lon;
      if (lon < west)
        west = lon;
    }

    if (north == south) {
      north += 0.5;//add buffer
      south -= 0.5;
    }

    if (east == west) {
      east += 0.5;
      west -= 0.5;
    }

    if (north < south) {
      north = 0.0;
      south = 0.0;
    }

    if (east < west) {
      east = 0.0;
      west = 0.0;
    }

    Point ne = new Point(north, east);
    Point sw = new Point(south, west);

    boxList = new ArrayList<Point>();
    boxList.add(ne);
    boxList.add(sw);
    return boxList;
  }

  /**
   * A msgId of 0 selects the default progress message. The returned dialog is already showing and
   * the user cannot cancel it, so the caller must dismiss it.
   */
  public static AlertDialog showProgressDialog(Context context, int msgId) {
    String title = context.getResources().getString(R.string.progress_dialog_title);

    if (msgId == 0) {
      msgId = R.string.progress_dialog_message;
    }
    String msg = context.getResources().getString(msgId);

    AlertDialog progressDialog = createProgressDialog(context, title, msg);
    return progressDialog;
  }

  /**
   * Builds a horizontal row with an indeterminate spinner and the message, padded by the 16dp
   * margin resource, and shows it as a non-cancelable dialog. builder.show returns the dialog
   * already on screen.
   */
  public static AlertDialog createProgressDialog(Context context, String title, String message) {
    int margin = (int) context.getResources().getDimension(R.dimen.margin_16_dip);

    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setPadding(margin, margin, margin, margin);

    ProgressBar progressBar = new ProgressBar(context);
    progressBar.setPadding(0, 0, margin, 0);
    progressBar.setIndeterminate(true);
    layout.addView(progressBar);

    TextView tv = new TextView(context);
    tv.setText(message);
    tv.setGravity(Gravity.CENTER);
    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT,
      ViewGroup.LayoutParams.MATCH_PARENT);
    tv.setLayoutParams(lp);
    layout.addView(tv);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setView(layout);
    builder.setTitle(title);
    builder.setCancelable(false);
    return builder.show();
  }

  /**
   * Formats the hour and minute on today's date by the device's 12/24-hour setting, so 19:05 gives
   * "19:05" or "07:05 pm". The 12-hour form is lower-cased and "a.m."/"p.m." markers are
   * shortened, so the suffix matches what normalizeTime accepts.
   */
  public static String formatTime(int hour, int minute, Context context) {
    Calendar cal = Calendar.getInstance();

    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    if (android.text.format.DateFormat.is24HourFormat(context)) {
      return new SimpleDateFormat("HH:mm").format(cal.getTime()); // HH = 24 hours
    }
    String formatted;
    formatted = new SimpleDateFormat("hh:mm a").format(cal.getTime()).toLowerCase(Locale.US);
    return formatted.replace("a.m.", "am").replace("p.m.", "pm");
  }

  /**
   * Opens the activity for a section and finishes the current one. The first switch maps the
   * requested section to one the user can reach, using TabSelector flags. For example, a request
   * at ordinal 4 keeps JOBS only when hasJobs is set and otherwise uses the fallback tab. The
   * second switch turns the resolved section's ordinal into an activity. A null activity,
   * UNDEFINED or any ordinal outside 1 to 8 starts nothing.
   */
  public static void startScreen(Activity context, Section defSection, boolean clearTop) {

    if (context == null)
      return;

    if (defSection == Section.UNDEFINED)
      return;

    TabSelector tabSelector = new TabSelector(context);
    Intent intent;
    Section section;
    // cases follow the declaration order of Section, falling back to the next enabled tab
    switch (defSection.ordinal()) {
    case 1:
      section = tabSelector.hasRoutes ? Section.JOBLOGS : tabSelector.getPrimaryTab();
      break;
    case 2:
      section = tabSelector.hasAnyAccess ? Section.MESSAGES
        : tabSelector.hasRoutes ? Section.JOBLOGS : tabSelector.getPrimaryTab();
      break;
    case 3:
      section = tabSelector.getPrimaryTab();
      break;
    case 4:
      section = tabSelector.hasJobs ? Section.JOBS : tabSelector.getFallbackTab();
      break;
    case 5:
      section = tabSelector.getFallbackTab();
      break;
    case 6:
      section = tabSelector.hasStatus ? Section.STATUS
        : tabSelector.hasCollector ? Section.COLLECTOR : Section.SETTINGS;
      break;
    case 7:
      section = tabSelector.hasCollector ? Section.COLLECTOR : Section.SETTINGS;
      break;
    case 8:
      section = Section.SETTINGS;
      break;
    default:
      return;
    }

    switch (section.ordinal()) {
    case 1:
      intent = new Intent(context, JobLogsActivity.class);
      break;
    case 2:
      // The messages section opens the conversation list when the user has basic access, and
      // otherwise opens the announcement list with its tabs shown.
      if (tabSelector.hasBasicAccess) {
        intent = new Intent(context, ConversationsListActivity.class);
      } else {
        intent = new Intent(context, AnnouncementsListActivity.class);
        intent.putExtra("SHOW_TABS", true);
      }
      break;
    case 3:
      intent = new Intent(context, ScoreActivity.class);
      break;
    case 4:
      intent = new Intent(context, JobsActivity.class);
      break;
    case 5:
      intent = new Intent(context, TripsActivity.class);
      break;
    case 6:
      intent = new Intent(context, StatusActivity.class);
      break;
    case 7:
      intent = new Intent(context, CollectorActivity.class);
      break;
    case 8:
      intent = new Intent(context, SettingsActivity.class);
      break;
    default:
      return;
    }

    // With clearTop, the screen starts in a fresh task and every existing activity is dropped.
    // Otherwise, only the activities above an existing instance of the target are cleared.
    if (clearTop)
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    else
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

    context.startActivity(intent);
    // Zero enter and exit animations remove the transition, and finish takes the current screen
    // off the back stack.
    context.overridePendingTransition(0, 0);
    context.finish();
  }

  /**
   * Gives today's date at the given hour and minute, with seconds and milliseconds zeroed, in the
   * device time zone.
   */
  public static long getLatestTime(Map<String, Integer> time) {
    return calendarToMillis(Calendar.getInstance(), time);
  }

  /**
   * Serializes camelCase field names as lower_case_with_underscores, so a field tripId becomes
   * "trip_id"; fromJson2 uses the same policy, so the two round-trip.
   */
  public static String toJson2(Object obj) {
    Gson gson =
      new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    return gson.toJson(obj);
  }

  /**
   * Reads underscore keys back into camelCase fields; a new Gson instance is built on every call.
   */
  public static <M> M fromJson2(String json, Class<M> cls) {
    Gson gson =
      new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    return gson.fromJson(json, cls);
  }

  public static void logInfo(String tag, String message) {
    Log.i(logTag(tag), message);
  }

  /**
   * String.format runs before Log.d, so the formatting cost is paid even when debug output is
   * filtered out.
   */
  public static void logDebug(String tag, String format, Object arg) {
    Log.d(logTag(tag), String.format(format, arg));
  }

  public static void logDebugArgs(String tag, String format, Object... args) {
    Log.d(logTag(tag), String.format(format, args));
  }

  /**
   * Shows a non-cancelable message dialog with a single OK button; a null listener just closes it.
   */
  public static void showOkDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener) {
    String okText = context.getResources().getString(org.aaafoundation.fleet.R.string.ok);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton(okText, okListener);
    builder.show();
  }

  /**
   * A yes/no variant of buildTwoButtonDialog with localized labels.
   */
  public static void showYesNoDialog(Context context, String title, String message,
                                     DialogInterface.OnClickListener yesListener,
                                     DialogInterface.OnClickListener noListener) {
    String yesText = context.getResources().getString(org.aaafoundation.fleet.R.string.yes);
    String noText = context.getResources().getString(org.aaafoundation.fleet.R.string.no);
    AppUtils.buildTwoButtonDialog(context, title, message, yesText,
      yesListener,
      noText, noListener);
  }

  public static void showConfirmDialog(Context context, View view,
                                       String title, final DialogInterface.OnClickListener okListener,
                                       final DialogInterface.OnClickListener noListener) {
    AppUtils.createConfirmDialog(context, view, title, okListener, noListener).show();
  }

  /**
   * msgDialog is the title and msgText the body. The dialog is shown at once and, being
   * non-cancelable, closes only through one of its two buttons.
   */
  public static void buildTwoButtonDialog(Context context, String msgDialog,
                                          String msgText, String positiveBtnText,
                                          DialogInterface.OnClickListener positiveBtnClickListener,
                                          String negativeBtnText,
                                          DialogInterface.OnClickListener negativeBtnClickListener) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(msgDialog);
    builder.setMessage(msgText);
    builder.setCancelable(false);
    builder.setPositiveButton(positiveBtnText, positiveBtnClickListener);
    builder.setNegativeButton(negativeBtnText, negativeBtnClickListener);
    builder.show();
  }

  /**
   * Compares two time strings as times of today. Both have minute precision, so the result is true
   * only when input2 is at least one minute after input1. "10:00" then "10:01" gives true, while
   * equal times or "10:01" then "10:00" give false.
   */
  public static boolean isMoreThanSecondApart(String input1, String input2) {
    long t1 = getLatestTime(parseTime(input1));
    long t2 = getLatestTime(parseTime(input2));
    return t2 - t1 > 1000;
  }

  /**
   * Mutates the given calendar: it keeps the date, sets the hour and minute from the map and
   * zeroes seconds and milliseconds. The map must hold "hour" and "minute", as parseTime always
   * does; a missing key would fail when unboxed.
   */
  public static long calendarToMillis(Calendar cal, Map<String, Integer> time) {
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.HOUR_OF_DAY, time.get("hour"));
    cal.set(Calendar.MINUTE, time.get("minute"));
    return cal.getTimeInMillis();
  }

  /**
   * mutate gives the drawable its own state, so the tint does not spread to other drawables loaded
   * from the same resource. Callers must use the returned wrapper, not the original.
   */
  public static Drawable tintDrawable(Drawable drawable, int color) {
    drawable = DrawableCompat.wrap(drawable.mutate());
    DrawableCompat.setTint(drawable, color);
    return drawable;
  }

  public static Drawable tintDrawableList(Drawable drawable, ColorStateList colorStateList) {
    drawable = DrawableCompat.wrap(drawable.mutate());
    DrawableCompat.setTintList(drawable, colorStateList);
    return drawable;
  }

  /**
   * Always returns both keys. normalizeTime already yields a valid "HH:mm", so the catch only
   * serves as a fallback that keeps zeros.
   */
  public static Map<String, Integer> parseTime(String input) {
    String normalized = normalizeTime(input);
    HashMap<String, Integer> timeComp = new HashMap<String, Integer>();
    int hour = 0;
    int minute = 0;
    String[] parts = normalized.split("\\:");
    try {
      hour = Integer.valueOf(parts[0]);
      minute = Integer.valueOf(parts[1]);
    } catch (Exception ex) {
    }

    timeComp.put("hour", hour);
    timeComp.put("minute", minute);
    return timeComp;
  }

  /**
   * Builds exactly maxLength characters, each picked at random from validCharacters with
   * java.util.Random. An empty character set makes nextInt throw whenever maxLength is positive.
   */
  public static String randomString(int maxLength, String validCharacters) {
    Random rnd = new Random();
    StringBuilder sb = new StringBuilder();
    int len = validCharacters.length();
    for (int i = 0; i < maxLength; i++) {
      sb.append(validCharacters.charAt(rnd.nextInt(len)));
    }
    return sb.toString();
  }

  /**
   * Three groups of six alphanumeric characters joined by hyphens, 20 characters in all.
   */
  public static String randomCode() {
    return AppUtils.randomString(6, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") + '-' + AppUtils.randomString(6, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ") + '-' + AppUtils.randomString(6, "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
  }

  /**
   * Reports whether the active network is connected; any exception while asking counts as not
   * connected. When not connected and showNWerr is set, an ActivityRunnable for this activity is
   * posted to its main looper.
   */
  public static boolean isNetworkConnected(Activity context, boolean showNWerr) {
    boolean status = false;
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) {
        status = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (!status) {
      if (showNWerr) {
        Handler handler = new Handler(context.getMainLooper());
        handler.post(new ActivityRunnable(context));
      }
      return status;
    } else
      return true;
  }

  /**
   * Returns input1 unless it is null or empty; in that case input2 is returned as given, even if
   * it is null.
   */
  public static String firstNonEmpty(String input1, String input2) {
    if (input1 == null || input1.isEmpty())
      return input2;
    return input1;
  }

  /**
   * Reads a string from the app's manifest meta-data. No meta-data bundle, or no value for the
   * key, gives null. A missing package becomes IllegalStateException, and any other failure
   * becomes a RuntimeException wrapping it.
   */
  public static String getMetaString(Context context, String metaKey) {
    String value = null;
    try {
      ApplicationInfo ai =
        context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if (bundle != null) {
        value = bundle.getString(metaKey);
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException("Failed to read package info missing");
    } catch (Exception ex) {
      throw new RuntimeException(
        "Package manager has died",
        ex);
    }
    return value;
  }

  /**
   * Same lookup as getMetaString for a boolean. defaultValue is returned when there is no
   * meta-data bundle or no value for the key, and the same exceptions are thrown.
   */
  public static boolean getMetaBoolean(Context context, String metaKey, boolean defaultValue) {
    boolean value = defaultValue;
    try {
      ApplicationInfo ai =
        context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      if (bundle != null) {
        value = bundle.getBoolean(metaKey, defaultValue);
      }
    } catch (PackageManager.NameNotFoundException e) {
      throw new IllegalStateException("Failed to read package info missing");
    } catch (Exception ex) {
      throw new RuntimeException(
        "Package manager has died",
        ex);
    }
    return value;
  }

  /**
   * Shows url in a WebViewFragment inside a cancelable dialog with a Close button. The fragment is
   * added with container id 0, so it gets no place in the activity layout.
   * executePendingTransactions forces it to create its view now, so that view can become the
   * dialog's content. If the fragment has no view, nothing is shown. The dismiss listener receives
   * the fragment and a weak reference to the activity.
   */
  public static void showWebViewDialog(FragmentActivity context, String tile, String url) {
    // Create a new Fragment to be placed in the activity layout
    WebViewFragment webViewFragment = new WebViewFragment();

    Bundle args = new Bundle(1);
    args.putString("webViewUrl", url);

    webViewFragment.setArguments(args);

    FragmentManager fm = context.getSupportFragmentManager();
    FragmentTransaction transaction = fm.beginTransaction();
    transaction.add(0, webViewFragment, null);
    transaction.commit();
    fm.executePendingTransactions();

    View v = webViewFragment.getView();
    if (v == null) {
      return;
    }

    ViewTreeObserver vto = v.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ScreenHeightLayoutListener(v, context));

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setTitle(tile);
    builder.setView(v);
    builder.setCancelable(true);

    builder.setNegativeButton(context.getString(org.aaafoundation.fleet.R.string.Close),
      null);
    Dialog dialog = builder.show();

    WeakReference<FragmentActivity> ref = new WeakReference<FragmentActivity>(context);
    dialog.setOnDismissListener(new FragmentDismissListener(ref, webViewFragment));
  }

  /**
   * Starts a field whose size is not yet known. It writes the extended header (the id plus the
   * 0xFFFF marker) and a zero placeholder for the size, then returns the body's start position.
   * finishWriteSize must be called with that position once the body is written.
   */
  public static int writeHeaderStart(Parcel parcel, int i) {
    parcel.writeInt(-65536 | i);
    parcel.writeInt(0);
    return parcel.dataPosition();
  }

  /**
   * Takes the charset parameter of the Content-Type header, so "text/html; charset=UTF-8" gives
   * "UTF-8". The first segment, the media type, is skipped. The header key and the parameter name
   * must match case exactly. A missing header or parameter gives defaultCharset.
   */
  public static String parseCharset(Map<String, String> headers, String defaultCharset) {
    String contentType = headers.get("Content-Type");
    if (contentType != null) {
      String[] params = contentType.split(";", 0);
      for (int i = 1; i < params.length; i++) {
        String[] pair = params[i].trim().split("=", 0);
        if (pair.length == 2 && pair[0].equals("charset")) {
          return pair[1];
        }
      }
    }

    return defaultCharset;
  }

  /**
   * Parses an RFC 1123 HTTP date into epoch milliseconds, reading it in GMT with US day and month
   * names. Unparsable text is logged and gives 0, which parseCacheHeaders treats as no date.
   */
  public static long parseHttpDate(String dateStr) {
    try {
      SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("GMT"));
      return format.parse(dateStr).getTime();
    } catch (ParseException e) {
      VolleyLog.e(e, "Unable to parse dateStr: %s, falling back to 0", dateStr);
      return 0;
    }
  }

  /**
   * Calls the hidden ViewGroup.suppressLayout by reflection. The lookup happens on the first call
   * and is cached in the static fields. When the method is absent or the call fails, this is
   * logged and nothing else happens.
   */
  public static void suppressLayout(ViewGroup parent, boolean suppress) {
    if (!suppressLayoutChecked) {
      try {
        suppressLayoutMethod =
          ViewGroup.class.getDeclaredMethod("suppressLayout",
            Boolean.TYPE);
        suppressLayoutMethod.setAccessible(true);
      } catch (NoSuchMethodException e) {
        Log.i("ViewUtilsApi18",
          "Failed to retrieve suppressLayout method", e);
      }
      suppressLayoutChecked = true;
    }
    if (suppressLayoutMethod != null) {
      try {
        suppressLayoutMethod.invoke(parent, suppress);
      } catch (IllegalAccessException e) {
        Log.i("ViewUtilsApi18",
          "Failed to invoke suppressLayout method", e);
      } catch (InvocationTargetException e) {
        Log.i("ViewUtilsApi18",
          "Error invoking suppressLayout method", e);
      }
    }
  }

  /**
   * Maps each WorkInfo.State to a fixed int, for example FAILED to 3. toWorkState is the inverse,
   * so both must change together for a converted value to convert back.
   */
  public static int stateToInt(WorkInfo.State state) {
    switch (state) {
    case ENQUEUED:
      return 0;
    case RUNNING:
      return 1;
    case SUCCEEDED:
      return 2;
    case FAILED:
      return 3;
    case BLOCKED:
      return 4;
    case CANCELLED:
      return 5;
    }

    throw new IllegalArgumentException("Could not convert " + state + " to int");
  }

  public static ApiException toApiException(Status status) {
    // a pending intent means the error can be resolved by the user
    if (status.hasResolution()) {
      return new ResolvableApiException(status);
    }
    return new ApiException(status);
  }

  /**
   * Moves the read position past the field's body, using the size in its header, for a field the
   * reader does not use.
   */
  public static void skipField(Parcel in, int fieldType) {
    int desiredSize = readHeaderSize(in, fieldType);
    in.setDataPosition(in.dataPosition() + desiredSize);
  }

  /**
   * Inverse of stateToInt; any int outside 0 to 5 throws IllegalArgumentException.
   */
  public static WorkInfo.State toWorkState(int state) {
    switch (state) {
    case 0:
      return WorkInfo.State.ENQUEUED;
    case 1:
      return WorkInfo.State.RUNNING;
    case 2:
      return WorkInfo.State.SUCCEEDED;
    case 3:
      return WorkInfo.State.FAILED;
    case 4:
      return WorkInfo.State.BLOCKED;
    case 5:
      return WorkInfo.State.CANCELLED;
    }

    throw new IllegalArgumentException("Could not convert " + state + " to State");
  }

  /**
   * Values 0 to 4 follow the order of the cases below, and any other value throws.
   */
  public static NetworkType toNetworkType(int type) {
    switch (type) {
    case 0:
      return NetworkType.NOT_REQUIRED;
    case 1:
      return NetworkType.CONNECTED;
    case 2:
      return NetworkType.UNMETERED;
    case 3:
      return NetworkType.NOT_ROAMING;
    case 4:
      return NetworkType.METERED;
    }

    throw new IllegalArgumentException("Could not convert " + type + " to NetworkType");
  }

  public static void logError(String tag, String message, Throwable throwable) {
    Log.e(logTag(tag), message, throwable);
  }

  /**
   * 0 is exponential backoff and 1 is linear; other values throw.
   */
  public static BackoffPolicy toBackoffPolicy(int state) {
    if (state == 0) {
      return BackoffPolicy.EXPONENTIAL;
    } else if (state == 1) {
      return BackoffPolicy.LINEAR;
    }

    throw new IllegalArgumentException("Could not convert " + state + " to BackoffPolicy");
  }

  /**
   * From Lollipop on, the platform loads the interpolator. Earlier, the three fast-out and
   * linear-out-slow-in platform ids map to androidx implementations, and any other id is parsed
   * from its XML resource by createInterpolator. XML or I/O failures are rethrown as
   * Resources.NotFoundException, with the id in hex and the original exception as the cause.
   */
  public static Interpolator loadInterpolator(final Context context, final int id) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      return AnimationUtils.loadInterpolator(context, id);
    else {
      XmlResourceParser parser = null;
      try {
        if (id == android.R.interpolator.fast_out_linear_in) {
          return new FastOutLinearInInterpolator();
        }

        if (id == android.R.interpolator.fast_out_slow_in) {
          return new FastOutSlowInInterpolator();
        }

        if (id == android.R.interpolator.linear_out_slow_in) {
          return new LinearOutSlowInInterpolator();
        }

        // getAnimation returns an XML parser over the resource; the finally block closes it on
        // every path.
        parser = context.getResources().getAnimation(id);

        context.getResources();
        context.getTheme();
        return createInterpolator(context, parser);
      } catch (XmlPullParserException e) {
        Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
          Integer.toHexString(id));
        rnf.initCause(e);
        throw rnf;
      } catch (IOException e) {
        Resources.NotFoundException rnf = new Resources.NotFoundException("Can't load animation resource ID #0x" +
          Integer.toHexString(id));
        rnf.initCause(e);
        throw rnf;
      } finally {
        if (parser != null) parser.close();
      }
    }
  }

  /**
   * Writes a Bundle field whose size is patched after the body. For a null bundle, writeNull
   * writes a size-0 header, which readBundle reads back as null; without writeNull nothing is
   * written, so the reader never sees the id.
   */
  public static void writeBundle(Parcel parcel, int id, Bundle bundle, boolean writeNull) {
    if (bundle == null) {
      if (writeNull) {
        writeHeader(parcel, id, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, id);
    parcel.writeBundle(bundle);
    finishWriteSize(parcel, start);
  }

  /**
   * A float uses a compact header with the fixed size 4, followed by the value. A null value
   * follows the same writeNull rule as writeBundle, and readFloatObject turns size 0 back into
   * null.
   */
  public static void writeFloat(Parcel parcel, int id, Float value, boolean writeNull) {
    if (value == null) {
      if (writeNull) {
        writeHeader(parcel, id, 0);
      }
      return;
    }
    writeHeader(parcel, id, 4);
    parcel.writeFloat(value);
  }

  /**
   * A strong binder field, framed like writeBundle and read back by readIBinder.
   */
  public static void writeIBinder(Parcel parcel, int id, IBinder binder, boolean writeNull) {
    if (binder == null) {
      if (writeNull) {
        writeHeader(parcel, id, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, id);
    parcel.writeStrongBinder(binder);
    finishWriteSize(parcel, start);
  }

  /**
   * parcelableArray is the field id, i is the flags value passed to writeToParcel, and zero says
   * whether a null writes an empty header.
   */
  public static void writeParcelable(Parcel parcel, int parcelableArray, Parcelable parcelable, int i,
                                     boolean zero) {
    if (parcelable == null) {
      if (zero) {
        writeHeader(parcel, parcelableArray, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, parcelableArray);
    parcelable.writeToParcel(parcel, i);
    finishWriteSize(parcel, start);
  }

  /**
   * A string field framed like writeBundle; the patched size lets readString jump to exactly where
   * the field ends.
   */
  public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
    if (value == null) {
      if (writeNull) {
        writeHeader(parcel, id, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, id);
    parcel.writeString(value);
    finishWriteSize(parcel, start);
  }

  /**
   * Writes one list or array element as its byte length followed by its body. A placeholder int
   * goes first and the body follows. The length end - start is then written over the placeholder,
   * and the position is restored to end. Callers write null elements as a bare 0.
   */
  public static <T extends Parcelable> void writeNestedParcelable(Parcel parcel, T parcelable, int flags) {
    int headerPosition = parcel.dataPosition();
    parcel.writeInt(1);
    int start = parcel.dataPosition();
    parcelable.writeToParcel(parcel, flags);
    int end = parcel.dataPosition();
    parcel.setDataPosition(headerPosition);
    parcel.writeInt(end - start);
    parcel.setDataPosition(end);
  }

  /**
   * Reads elements until the END_TAG that closes the parser's starting depth, or until the
   * document ends. Each start tag builds the named interpolator from its attributes, so with
   * several tags the last one wins. No tags gives null, and an unknown tag name throws
   * RuntimeException.
   */
  public static Interpolator createInterpolator(final Context context, XmlPullParser parser)
    throws XmlPullParserException, IOException {
    final int depth = parser.getDepth();

    Interpolator interpolator = null;
    while (true) {
      int type;
      // The loop stops only on an END_TAG at or above the starting depth, so end tags of nested
      // elements do not end it.
      if (!((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) || type == XmlPullParser.END_DOCUMENT) {
        break;
      }

      if (type == XmlPullParser.START_TAG) {
        final AttributeSet attrs = Xml.asAttributeSet(parser);

        final String name = parser.getName();
        switch (name) {
        case "linearInterpolator":
          interpolator = new LinearInterpolator();
          break;
        case "accelerateInterpolator":
          interpolator = new AccelerateInterpolator(context, attrs);
          break;
        case "decelerateInterpolator":
          interpolator = new DecelerateInterpolator(context, attrs);
          break;
        case "accelerateDecelerateInterpolator":
          interpolator = new AccelerateDecelerateInterpolator();
          break;
        case "cycleInterpolator":
          interpolator = new CycleInterpolator(context, attrs);
          break;
        case "anticipateInterpolator":
          interpolator = new AnticipateInterpolator(context, attrs);
          break;
        case "overshootInterpolator":
          interpolator = new OvershootInterpolator(context, attrs);
          break;
        case "anticipateOvershootInterpolator":
          interpolator = new AnticipateOvershootInterpolator(context, attrs);
          break;
        case "bounceInterpolator":
          interpolator = new BounceInterpolator();
          break;
        case "pathInterpolator":
          interpolator = new PathInterpolatorCompat(context, attrs, parser);
          break;
        default:
          throw new RuntimeException("Unknown interpolator name: " + parser.getName());
        }
      }
    }

    return interpolator;
  }

  /**
   * A byte travels as a 4-byte int and is cast back, so only its low 8 bits survive.
   */
  public static byte readByte(Parcel parcel, int size) {
    checkSize(parcel, size, 4);
    return (byte) parcel.readInt();
  }

  /**
   * A boolean travels as a 4-byte int, and any non-zero value reads as true.
   */
  public static boolean readBoolean(Parcel parcel, int size) {
    checkSize(parcel, size, 4);
    return parcel.readInt() != 0;
  }

  public static int readInt(Parcel parcel, int size) {
    checkSize(parcel, size, 4);
    return parcel.readInt();
  }

  /**
   * Doubles, like longs, must have a header size of 8.
   */
  public static double readDouble(Parcel parcel, int size) {
    checkSize(parcel, size, 8);
    return parcel.readDouble();
  }

  /**
   * Inside a field whose total size is patched at the end, writes a count and then each element,
   * framed by writeNestedParcelable, or a bare 0 for a null element. size is passed on as the
   * writeToParcel flags.
   */
  public static <T extends Parcelable> void writeParcelableArray(Parcel parcel, int parcelableArray, T[] ts,
                                                                 int size, boolean zero) {
    if (ts == null) {
      if (zero) {
        writeHeader(parcel, parcelableArray, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, parcelableArray);
    int length = ts.length;
    parcel.writeInt(length);
    for (int i = 0; i < length; i++) {
      T t2 = ts[i];
      if (t2 == null) {
        parcel.writeInt(0);
      } else {
        writeNestedParcelable(parcel, t2, size);
      }
    }
    finishWriteSize(parcel, start);
  }

  public static long readLong(Parcel parcel, int size) {
    checkSize(parcel, size, 8);
    return parcel.readLong();
  }

  /**
   * A size of 0 means the field was written as null. Otherwise the string is read and the position
   * is set to the field's recorded end, so the next header is read from the right place whatever
   * the string read consumed.
   */
  public static String readString(Parcel parcel, int size) {
    int actualSize = readHeaderSize(parcel, size);
    int desiredSize = parcel.dataPosition();
    if (actualSize == 0) {
      return null;
    }
    String createString = parcel.readString();
    parcel.setDataPosition(desiredSize + actualSize);
    return createString;
  }

  /**
   * Same framing rule as readString: size 0 gives null, and reading resumes at start plus size.
   */
  public static Bundle readBundle(Parcel parcel, int header) {
    int size = readHeaderSize(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    Bundle bundle = parcel.readBundle();
    parcel.setDataPosition(start + size);
    return bundle;
  }

  public static <T extends Parcelable> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
    int size = readHeaderSize(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    // The creator may read less than the field holds; jumping to start plus size keeps the
    // following fields aligned.
    T parcelable = creator.createFromParcel(parcel);
    parcel.setDataPosition(start + size);
    return parcelable;
  }

  public static ArrayList<String> readStringList(Parcel parcel, int header) {
    int size = readHeaderSize(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    ArrayList<String> list = parcel.createStringArrayList();
    parcel.setDataPosition(start + size);
    return list;
  }

  /**
   * No position fix-up is needed here, because the body is exactly the 4 bytes that the size check
   * demands.
   */
  public static Float readFloatObject(Parcel parcel, int header) {
    int size = readHeaderSize(parcel, header);
    if (size == 0) {
      return null;
    }
    if (size != 4) {
      throw new SafeParcelReader.ParseException(
        "Expected size " + 4 + " got " + size + " (0x" + Integer.toHexString(size) + ")", parcel);
    }
    return parcel.readFloat();
  }

  public static IBinder readIBinder(Parcel parcel, int header) {
    int size = readHeaderSize(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    IBinder binder = parcel.readStrongBinder();
    parcel.setDataPosition(start + size);
    return binder;
  }

  public static <T> ArrayList<T> readTypedList(Parcel parcel, int header, Parcelable.Creator<T> creator) {
    int size = readHeaderSize(parcel, header);
    int start = parcel.dataPosition();
    if (size == 0) {
      return null;
    }
    ArrayList<T> list = parcel.createTypedArrayList(creator);
    parcel.setDataPosition(start + size);
    return list;
  }

  /**
   * Creates the group table. execSQL throws if the table already exists, so this runs once per
   * database. _id is the autoincrement row key, and the separate id column rejects duplicate
   * non-null values.
   */
  public static void createGroupTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE groupTable(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("id INTEGER UNIQUE, ");
    sb.append("orgId INTEGER DEFAULT 0, ");
    sb.append("name TEXT NOT NULL DEFAULT '', ");
    sb.append("organization TEXT NOT NULL DEFAULT '', ");
    sb.append("contactName TEXT DEFAULT '', ");
    sb.append("contactPhone TEXT DEFAULT '', ");
    sb.append("contactEmail TEXT DEFAULT '');");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  public static void createOrganizationTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE organizationTable(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("id INTEGER UNIQUE, ");
    sb.append("name TEXT DEFAULT '', ");
    sb.append("contactName TEXT DEFAULT '', ");
    sb.append("contactPhone TEXT DEFAULT '', ");
    sb.append("contactEmail TEXT DEFAULT '');");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  /**
   * Reads the object's opening header, whose id must be the fixed object marker, and returns the
   * position where the object ends. The size is read before the marker is checked, so an extended
   * size int is consumed either way. checkOverread later compares the final read position with the
   * returned end.
   */
  public static int readObjectHeader(Parcel in) {
    int sh = in.readInt();
    int c = readHeaderSize(in, sh);
    int post = in.dataPosition();
    if ((sh & 0xFFFF) != 0x4F45) {
      throw new SafeParcelReader.ParseException(
        "Expected object header. Got 0x"
          + Integer.toHexString(sh), in);
    }
    int res = post + c;
    // res < post catches an int overflow from a huge size; res beyond dataSize would run past the
    // parcel's data.
    if (res < post || res > in.dataSize()) {
      throw new SafeParcelReader.ParseException(
        "Size read is invalid start=" + post + " end=" + res, in);
    }
    return res;
  }

  /**
   * Same layout as writeParcelableArray, with flags 0 for every element.
   */
  public static <T extends Parcelable> void writeParcelableList(Parcel parcel, int parcelableList, List<T> list,
                                                                boolean zero) {
    if (list == null) {
      if (zero) {
        writeHeader(parcel, parcelableList, 0);
      }
      return;
    }
    int start = writeHeaderStart(parcel, parcelableList);
    int size = list.size();
    parcel.writeInt(size);
    for (int i = 0; i < size; i++) {
      T t2 = list.get(i);
      if (t2 == null) {
        parcel.writeInt(0);
      } else {
        writeNestedParcelable(parcel, t2, 0);
      }
    }
    finishWriteSize(parcel, start);
  }

  /**
   * Throws unless reading stopped exactly at the end returned by readObjectHeader, so it catches
   * reads that are too short as well as too long.
   */
  public static void checkOverread(Parcel in, int size) {
    if (in.dataPosition() != size) {
      throw new SafeParcelReader.ParseException(
        "Overread allowed size end=" + size, in);
    }
  }

  public static boolean isEmptyText(CharSequence charSequence) {
    return charSequence == null || charSequence.length() == 0;
  }

  public static float readFloat(Parcel parcel, int size) {
    checkSize(parcel, size, 4);
    return parcel.readFloat();
  }

  /**
   * Writes the body length into the placeholder 4 bytes before start, then returns to the end so
   * writing continues after the field. For example, a body written from position 8 to 28 stores 20
   * at position 4.
   */
  public static void finishWriteSize(Parcel parcel, int start) {
    int pos = parcel.dataPosition();
    parcel.setDataPosition(start - 4);
    parcel.writeInt(pos - start);
    parcel.setDataPosition(pos);
  }

  public static void createVehicleTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE ttVehicle(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("uuid TEXT UNIQUE, ");
    sb.append("vehicleClassId INTEGER NOT NULL DEFAULT 0, ");
    sb.append("label TEXT, ");
    sb.append("isActive INTEGER NOT NULL DEFAULT 1, ");
    sb.append("isDefault INTEGER NOT NULL DEFAULT 0, ");
    sb.append("synced INTEGER DEFAULT 0);");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  public static void createScheduleEntryTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE scheduleEntry(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("scheduleOrgId INTEGER DEFAULT 0, ");
    sb.append("scheduleSuggested INTEGER DEFAULT 0, ");
    sb.append("dayOfWeekId TEXT NOT NULL DEFAULT '', ");
    sb.append("start TEXT NOT NULL DEFAULT '', ");
    sb.append("end TEXT NOT NULL DEFAULT '', ");
    sb.append("isActive INTEGER DEFAULT 1);");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  /**
   * Decodes a field header, passed in as size. When its high 16 bits are not all set, they are the
   * size, so 0x00040003 gives 4. When they are 0xFFFF, the size is the next int, which this call
   * consumes.
   */
  public static int readHeaderSize(Parcel in, int size) {
    if ((size & 0xFFFF0000) != 0xFFFF0000) {
      return (size >> 16) & 0xFFFF;
    }
    return in.readInt();
  }

  public static void createScheduleTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE schedule(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("orgId INTEGER DEFAULT 0, ");
    sb.append("suggested INTEGER DEFAULT 0, ");
    sb.append("label TEXT DEFAULT NULL, ");
    sb.append("timeZone TEXT DEFAULT NULL, ");
    sb.append("synced INTEGER DEFAULT 0, ");
    sb.append("state INTEGER DEFAULT 0);");
    String sql = sb.toString();
    database.execSQL(sql);
  }

  /**
   * The score columns default to -1 rather than 0, so a row without scores differs from one scored
   * zero.
   */
  public static void createTripTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE ttTrip(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
    sb.append("id TEXT UNIQUE NOT NULL DEFAULT '', ");
    sb.append("tripCategoryId TEXT DEFAULT '', ");
    sb.append("distanceMeters  REAL, ");
    sb.append("startAddress TEXT DEFAULT NULL, ");
    sb.append("endAddress TEXT DEFAULT NULL, ");
    sb.append("startTime REAL DEFAULT NULL, ");
    sb.append("endTime REAL DEFAULT NULL, ");
    sb.append("startTimeZone TEXT DEFAULT NULL, ");
    sb.append("endTimeZone TEXT DEFAULT NULL, ");
    sb.append("southWestLat REAL DEFAULT NULL, ");
    sb.append("southWestLng REAL DEFAULT NULL, ");
    sb.append("northEastLat REAL DEFAULT NULL, ");
    sb.append("northEastLng REAL DEFAULT NULL, ");
    sb.append("mapPoints TEXT, ");
    sb.append("driveId TEXT, ");
    sb.append("isDummy INTEGER DEFAULT 0, ");
    sb.append("orgIds TEXT, ");
    sb.append("tag TEXT DEFAULT '', ");
    sb.append("synced INTEGER DEFAULT 0, ");
    sb.append("scoreMain INTEGER DEFAULT -1, ");
    sb.append("scoreSub1 INTEGER DEFAULT -1, ");
    sb.append("scoreSub2 INTEGER DEFAULT -1);");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  /**
   * parcelableList is the field id and end the size. Below 65535 the size sits in the high 16
   * bits, so id 3 with size 4 gives 0x00040003. From 65535 on, the 0xFFFF marker is written and
   * the size follows in a second int, since 65535 in the high bits would itself read as the
   * marker.
   */
  public static void writeHeader(Parcel parcel, int parcelableList, int end) {
    if (end >= 65535) {
      parcel.writeInt(parcelableList | -65536);
      parcel.writeInt(end);
    } else {
      parcel.writeInt(parcelableList | (end << 16));
    }
  }

  public static void createVehicleClassTable(SQLiteDatabase database) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE TABLE vehicleClass(");
    sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, ");
    sb.append("id TEXT NOT NULL DEFAULT '', ");
    sb.append("regionId TEXT NOT NULL DEFAULT '', ");
    sb.append("minWeight INTEGER NOT NULL DEFAULT 0, ");
    sb.append("maxWeight INTEGER NOT NULL DEFAULT 1, ");
    sb.append("regionLabel TEXT NOT NULL DEFAULT '', ");
    sb.append("label TEXT NOT NULL DEFAULT '');");

    String sql = sb.toString();
    database.execSQL(sql);
  }

  /**
   * Builds a Volley cache entry from response headers, or returns null when Cache-Control holds
   * no-cache or no-store. "max-age=60, stale-while-revalidate=30" gives a soft expiry 60 s from
   * now and a hard one 90 s from now; with must-revalidate or proxy-revalidate, both are 60 s.
   * Without Cache-Control, the span from Date to Expires is added to now. With neither, both
   * expiries are 0.
   */
  public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
    long now = System.currentTimeMillis();

    Map<String, String> headers = response.headers;

    long serverDate = 0;
    long lastModified = 0;
    long serverExpires = 0;
    long softExpire = 0;
    long finalExpire = 0;
    long maxAge = 0;
    long staleWhileRevalidate = 0;
    boolean hasCacheControl = false;
    boolean mustRevalidate = false;

    String serverEtag = null;
    String headerValue;

    headerValue = headers.get("Date");
    if (headerValue != null) {
      serverDate = parseHttpDate(headerValue);
    }

    headerValue = headers.get("Cache-Control");
    if (headerValue != null) {
      hasCacheControl = true;
      String[] tokens = headerValue.split(",", 0);
      for (int i = 0; i < tokens.length; i++) {
        String token = tokens[i].trim();
        if (token.equals("no-cache") || token.equals("no-store")) {
          return null;
        } else if (token.startsWith("max-age=")) {
          try {
            // A malformed number is ignored and leaves 0, so an unparsable max-age makes the soft
            // expiry the current time.
            maxAge = Long.parseLong(token.substring(8));
          } catch (Exception e) {
          }
        } else if (token.startsWith("stale-while-revalidate=")) {
          try {
            staleWhileRevalidate = Long.parseLong(token.substring(23));
          } catch (Exception e) {
          }
        } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
          mustRevalidate = true;
        }
      }
    }

    headerValue = headers.get("Expires");
    if (headerValue != null) {
      serverExpires = parseHttpDate(headerValue);
    }

    headerValue = headers.get("Last-Modified");
    if (headerValue != null) {
      lastModified = parseHttpDate(headerValue);
    }

    serverEtag = headers.get("ETag");

    // Cache-Control takes precedence over an Expires header, even if both exist and Expires
    // is more restrictive.
    if (hasCacheControl) {
      // max-age and stale-while-revalidate are in seconds, hence the multiplication by 1000.
      softExpire = now + maxAge * 1000;
      finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate * 1000;
    } else if (serverDate > 0 && serverExpires >= serverDate) {
      // Only the span between the server's Date and Expires is used, measured from the local
      // clock, so an offset in the server clock does not shift the expiry. An Expires earlier than
      // Date, or a missing Date, leaves both expiries at 0.
      softExpire = now + (serverExpires - serverDate);
      finalExpire = softExpire;
    }

    Cache.Entry entry = new Cache.Entry();
    entry.data = response.data;
    entry.etag = serverEtag;
    entry.softTtl = softExpire;
    entry.ttl = finalExpire;
    entry.serverDate = serverDate;
    entry.lastModified = lastModified;
    entry.responseHeaders = headers;
    entry.allResponseHeaders = response.allHeaders;

    return entry;
  }

  /**
   * Copies each point's latitude and longitude into a map LatLng, keeping their order.
   */
  public static List<LatLng> toLatLngList(List<Point> pointArrayList) {
    List<Point> coordinate = pointArrayList;
    List<LatLng> returnList = new ArrayList<LatLng>();
    for (int i = 0; i < coordinate.size(); i++) {
      returnList.add(new LatLng(coordinate.get(i).Latitude(), coordinate.get(i).Longitude()));
    }
    return returnList;
  }

  /**
   * Same framing rule as readString, here for an array built by the creator.
   */
  public static <T> T[] readTypedArray(Parcel parcel, int typedArray, Parcelable.Creator<T> creator) {
    int actualSize = readHeaderSize(parcel, typedArray);
    int desiredSize = parcel.dataPosition();
    if (actualSize == 0) {
      return null;
    }
    T[] tArr = (T[]) parcel.createTypedArray(creator);
    parcel.setDataPosition(desiredSize + actualSize);
    return tArr;
  }

  /**
   * Adds every file under dir to the zip, recursing into subdirectories. Directories get no
   * entries of their own, so empty ones are left out.
   */
  public static void addDirToZip(ZipOutputStream zos, File dir, int rootLength) throws IOException {
    File[] children = dir.listFiles();
    for (File child : children) {
      if (child.isDirectory()) {
        addDirToZip(zos, child, rootLength);
      } else {
        addFileToZip(zos, child, rootLength);
      }
    }
  }

  /**
   * Names each entry by the file path minus its first rootLength characters. With root "/x/logs"
   * and rootLength 8, "/x/logs/a/b.txt" becomes "a/b.txt". The entry keeps the file's modified
   * time. The entry is not closed here; the next putNextEntry or finishing the stream closes it.
   */
  public static void addFileToZip(ZipOutputStream zos, File child, int rootLength) throws IOException {
    final int BUFFER = 8192;
    BufferedInputStream is;
    byte data[] = new byte[BUFFER];
    String size=child.getPath().substring(rootLength);
    ZipEntry entry = new ZipEntry(size);
    entry.setTime(child.lastModified());
    zos.putNextEntry(entry);
    is = new BufferedInputStream(new FileInputStream(child));
    try {
      int count;
      while ((count = is.read(data, 0, BUFFER)) != -1) {
        zos.write(data, 0, count);
      }
    } finally {
      is.close();
    }
  }

  /**
   * Deletes the children before the directory itself, because a directory must be empty to be
   * deleted. Failed deletions are not reported.
   */
  public static void deleteRecursive(File dir) {
    if (dir.isDirectory())
      for (File child : dir.listFiles())
        deleteRecursive(child);
    dir.delete();
  }

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

  /**
   * Decodes the image scaled down by a power-of-two inSampleSize, reusing a cached bitmap's memory
   * when one is large enough. The first pass reads only the dimensions. For example, a 4000x3000
   * image requested at 1000x750 first gets a sample size of 2, since 2000/2 is not above 1000. The
   * cap of 1,500,000 pixels then halves the 6,000,000 estimate twice, ending at a sample size of 8
   * and a 500x375 result.
   */
  public static Bitmap decodeSampledBitmap(FileDescriptor fileUri, int reqWidth, int reqHeight, ImageLoader lruCache) {
    // First decode with inJustDecodeBounds=true to check dimensions
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFileDescriptor(fileUri, null, options);

    int height = options.outHeight;
    int width = options.outWidth;
    int inSampleSize = 1;
    if (height > reqHeight || width > reqWidth) {
      int halfHeight = height / 2;
      int halfWidth = width / 2;

      // Calculate the largest inSampleSize value that is a power of 2 and keeps both
      // height and width larger than the requested height and width.
      while ((halfHeight / inSampleSize) > reqHeight
        && (halfWidth / inSampleSize) > reqWidth) {
        inSampleSize *= 2;
      }

      // This offers some additional logic in case the image has a strange
      // aspect ratio. For example, a panorama may have a much larger
      // width than height. In these cases the total pixels might still
      // end up being too large to fit into the memory of the device.
      long totalPixels = (width * height) / inSampleSize;

      // Anything more than 2x the requested pixels we'll sample down further
      final long totalReqPixelsCap = (reqWidth * reqHeight * 2);

      while (totalPixels > totalReqPixelsCap) {
        inSampleSize *= 2;
        totalPixels /= 2;
      }
    }

    options.inSampleSize = inSampleSize;

    // Decode bitmap with inSampleSize set
    options.inJustDecodeBounds = false;
    // inBitmap only works with mutable bitmaps so force the decoder to
    // return mutable bitmaps.
    options.inMutable = true;

    // Try and find a bitmap to use for inBitmap
    Bitmap inBitmap = null;
    Set<SoftReference<Bitmap>> reusableBitmaps = lruCache.reusableBitmaps;
    if (reusableBitmaps != null && !reusableBitmaps.isEmpty()) {
      // The set's lock is held while iterating and removing, so code that locks the same object
      // cannot change the set mid-iteration.
      synchronized (lruCache.reusableBitmaps) {
        Iterator<SoftReference<Bitmap>> iterator = lruCache.reusableBitmaps.iterator();
        while (iterator.hasNext()) {
          Bitmap item = iterator.next().get();
          // A cleared soft reference or an immutable bitmap cannot serve as inBitmap, so it is
          // dropped from the set.
          if (item == null || !item.isMutable()) {
            iterator.remove();
            continue;
          }
          // The bytes needed are the sampled pixel count times the candidate's bytes per pixel;
          // for the 500x375 example and an ARGB_8888 candidate that is 750,000. A chosen bitmap is
          // removed from the set so no other decode reuses it.
          int sampledWidth = options.outWidth / options.inSampleSize;
          int pixelCount = options.outHeight / options.inSampleSize * sampledWidth;
          Bitmap.Config config = item.getConfig();
          int bytesPerPixel;
          if (config == Bitmap.Config.ARGB_8888) {
            bytesPerPixel = 4;
          } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
          } else {
            bytesPerPixel = 1;
          }
          // reuse the first bitmap big enough for the decoded image
          if (pixelCount * bytesPerPixel <= item.getAllocationByteCount()) {
            inBitmap = item;
            iterator.remove();
            break;
          }
        }
      }
    }

    if (inBitmap != null) {
      options.inBitmap = inBitmap;
    }

    return BitmapFactory.decodeFileDescriptor(fileUri, null, options);
  }

  public static String logTag(String str) {
    return "TransportRuntime." + str;
  }

  /**
   * Returns a new filtered bitmap rotated by rotation degrees; for 90 or 270 the width and height
   * swap. The input bitmap is not changed.
   */
  public static Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
    Matrix matrix = new Matrix();
    matrix.postRotate(rotation);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }

  /**
   * Decodes triggers written through ObjectInputStream as an int count followed by that many pairs
   * of a UTF Uri string and a boolean. Null bytes give an empty set. An I/O error is printed, and
   * the triggers read so far are returned.
   */
  public static ContentUriTriggers parseUriList1(byte[] bytes) {
    ContentUriTriggers retval = new ContentUriTriggers();

    if (bytes == null)
      return retval;

    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(bis);

      // How many items are yet to be read?
      for (int i = ois.readInt(); i > 0; --i) {
        retval.add(
          Uri.parse(ois.readUTF()),
          ois.readBoolean());

      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (ois != null) {
        try {
          ois.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        bis.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return retval;
  }

  /**
   * Completes the task with result when the status succeeds, and otherwise with an ApiException
   * that carries the status.
   */
  public static <TResult> void setResultOrApiException(Status status, TResult result,
                                                       TaskCompletionSource<TResult> taskSource) {
    // a non-positive status code means success
    if (status.getStatusCode() <= 0) {
      taskSource.setResult(result);
      return;
    }
    ApiException exception = new ApiException(status);
    taskSource.setException(exception);
  }

  /**
   * Rebuilds a SafeParcelable from marshalled Parcel bytes. The bytes are loaded into a pooled
   * Parcel, rewound to 0 so the creator reads from the start, and the Parcel is recycled once the
   * creator returns. A null creator throws NullPointerException.
   */
  public static <T extends SafeParcelable> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
    Objects.requireNonNull(creator, "null reference");
    Parcel obtain = Parcel.obtain();
    obtain.unmarshall(bytes, 0, bytes.length);
    obtain.setDataPosition(0);
    T createFromParcel = (T) creator.createFromParcel(obtain);
    obtain.recycle();
    return createFromParcel;
  }

}
