package app.core;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

import org.aaafoundation.fleet.R;

/**
 * Utility class that formats a Date.
 */
public class DateFormatter {

  private static final int MAX_STRING_LENGTH = 50;

  /**
   * Shared by every call; formatDateRange appends into it through the formatter.
   */
  public static StringBuilder builder = new StringBuilder(MAX_STRING_LENGTH);

  // The formatter is created with the default locale.
  public static Formatter formatter = new Formatter(builder, Locale.getDefault());

  /**
   * Creates a string that represents the date in the given time zone. The date is shifted by the
   * time zone offset and then formatted as UTC.
   *
   * The date time format flags passed into the method are
   *
   * {@link DateUtils#FORMAT_SHOW_TIME} | {@link DateUtils#FORMAT_SHOW_YEAR} |
   * {@link DateUtils#FORMAT_SHOW_DATE} | {@link DateUtils#FORMAT_NUMERIC_DATE}
   *
   * @param context the context view
   * @param date the date to format
   * @param timeZone the timezone to use or {@code null} if the timezone is to be the device
   * timezone
   * @return the formatted date
   */
  public static String formatDate(Context context, long date, TimeZone timeZone) {
    // 0 is treated as no date and returns the NA string.
    if (date == 0) {
      return context.getString(R.string.NA);
    }
    TimeZone tz = timeZone == null ? TimeZone.getDefault() : timeZone;
    // Shifts by the zone offset, then formats as UTC, so the zone's wall clock time is shown: an
    // offset of two hours adds 7,200,000 ms.
    date += tz.getOffset(date);
    String formattedDate = DateUtils.formatDateRange(context, formatter, date, date, DateUtils.FORMAT_SHOW_TIME |
        DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE, "UTC").toString();
    // Cleared so the next call does not append to this result.
    builder.setLength(0);
    return formattedDate;
  }
}
