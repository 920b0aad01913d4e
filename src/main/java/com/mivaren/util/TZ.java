/*
 * Parses timezone text such as "EST(-0500)" into a fixed-offset SimpleTimeZone, and formats a
 * TimeZone's raw offset back as a signed HHMM string. Both parse methods share one regex,
 * ToRawOffset turns its signed HHMM group into milliseconds, and TzToStringOffset does the
 * reverse.
 */
package com.mivaren.util;

import com.mivaren.context.Diag;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TZ {
  private final static String TAG = "TZ";
  /**
   * Group 1 is the zone name and group 3 the signed digits; the parentheses are optional, and
   * find() lets the match sit anywhere in the input.
   */
  private final static Pattern tzPattern = Pattern.compile("(\\w+)(\\(?)([\\-\\+]\\d+)(\\)?)");

  public static SimpleTimeZone ParseTz(String usrData) {
    SimpleTimeZone tz;
    Matcher tzParse = tzPattern.matcher(usrData);
    if (tzParse.find()) {
      tz = new SimpleTimeZone(ToRawOffset(tzParse.group(3)), tzParse.group(1));
    } else {
      Diag.w(TAG, "Failed to parse timezone defaulting");
      final TimeZone sysTz = TimeZone.getDefault();
      // Without a match, the system zone's raw offset and ID are copied, so this method never
      // returns null.
      tz = new SimpleTimeZone(sysTz.getRawOffset(), sysTz.getID());
    }
    return tz;
  }

  public static SimpleTimeZone ParseTzIfExist(String usrData) {
    SimpleTimeZone tz = null;
    // Unlike ParseTz, a failed match yields null.
    Matcher tzParse = tzPattern.matcher(usrData);
    if (tzParse.find()) {
      tz = new SimpleTimeZone(ToRawOffset(tzParse.group(3)), tzParse.group(1));
    }
    return tz;
  }

  private static int ToRawOffset(String tzOffset) {
    int sign = (tzOffset.substring(0, 1).equals("+")) ? 1 : -1;
    int tzOffsetAsInt = Integer.parseInt(tzOffset.substring(1));

    // converting an HHMM offset to minutes
    int mil = (tzOffsetAsInt % 100);
    int hour = ((tzOffsetAsInt / 100) * 60);
    // For "-0530": 300 plus 30 gives 330 minutes, times -60000 is -19,800,000 ms.
    return (hour + mil) * sign * 60 * 1000;
  }

  public static String ToSvrFmt(TimeZone tz) {
    final String out = "UTC" + TzToStringOffset(tz);
    Diag.d(TAG, "ToSvrFmt: " + tz.toString() + " to " + out);
    return out;
  }

  public static String TzToStr(SimpleTimeZone tz) {
    return "UTC(" + TzToStringOffset(tz) + ")";
  }

  private static String TzToStringOffset(TimeZone tz) {
    final int msOffset = tz.getRawOffset();

    // For -19,800,000 ms this gives 330 minutes, split into hour 05 and minute 30.
    final int totalMinuteOffset = Math.abs(msOffset) / 1000 / 60;
    final int minuteOffset = totalMinuteOffset % 60; // mod minute offset
    final int hourOffset = (totalMinuteOffset - minuteOffset) / 60; // scale hour offset to total
    final String sign = (msOffset > 0) ? "+" : "-";

    String result;

    result = String.format(Locale.US, sign + "%02d%02d", hourOffset, minuteOffset);

    return result;
  }

}
