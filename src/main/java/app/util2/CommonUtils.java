/*
 * Static helpers for building jsoup connections, formatting and comparing dates, checking
 * arguments, and reducing an OkHttp URL to its path and query. Every check that fails throws
 * IllegalArgumentException, never NullPointerException. The date comparisons use the default time
 * zone and calendar, so results depend on device settings. fromUrl runs its own non-empty check
 * before parsing the URL.
 */
package app.util2;

import okhttp3.HttpUrl;

import com.stfalcon.chatkit.utils.DateFormatter;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CommonUtils {

    public static Connection fromUrl(String urlString) {
        HttpConnection connection = new HttpConnection();
        requireNonEmptyWithMessage(urlString, "Must supply a valid URL");
        try {
            Connection.Request request = connection.request();
            // Only spaces are escaped, so "a b" becomes "a%20b"; other illegal characters reach
            // the URL constructor unchanged.
            URL url = new URL(urlString.replaceAll(" ", "%20"));
            request.url(url);
            return connection;
        } catch (MalformedURLException e) {
            // The original string is kept in the message, and the parse error is kept as the
            // cause.
            throw new IllegalArgumentException("Malformed URL: " + urlString, e);
        }
    }

    public static String formatDate(Date date, DateFormatter.Template provider) {
        // The pattern is fetched before the null check, so provider must be non-null even when
        // date is null.
        String pattern = provider.get();
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static boolean isThisYear(Date date) {
        Date now = Calendar.getInstance().getTime();
        if (date == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(now);
        // ERA is compared too, so a year 5 BC and a year 5 AD are not treated as equal.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static boolean isSameDay(Date first, Date second) {
        if (first == null || second == null) {
            throw new IllegalArgumentException("Dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(first);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(second);
        // Day-of-year only means the same calendar day once era and year also match.
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static void requireTrue(boolean result) {
        if (!result) {
            throw new IllegalArgumentException("Must be true");
        }
    }

    public static void requireTrueWithMessage(boolean result, String message) {
        if (!result) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireNonEmpty(String text) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException("String must not be empty");
        }
    }

    public static void requireNonEmptyWithMessage(String text, String message) {
        if (text == null || text.length() == 0) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void requireNonNull(Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Object must not be null");
        }
    }

    public static void requireNonNullWithMessage(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static boolean permitsRequestBody(String method) {
        // The match is case-sensitive, so "get" permits a body; a null method throws
        // NullPointerException.
        return !(method.equals("GET") || method.equals("HEAD"));
    }

    public static String toUrlString(HttpUrl components) {
        String path = components.encodedPath();
        String query = components.encodedQuery();
        // Scheme, host and fragment are dropped: path "/a" with query "x=1" gives "/a?x=1".
        return query != null ? path + "?" + query : path;
    }

}
