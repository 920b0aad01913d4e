package app.log;

import android.content.SharedPreferences;

import com.mivaren.context.Diag;

/**
 * String-building and logging helpers shared by the app and the SDK layer. The builder methods
 * start a StringBuilder with the given text; the log methods write prefix + value under tag through
 * Diag.i. Several names do the same thing: each is the name its callers use.
 */
public class DiagLog {

    public static StringBuilder builder(String s) { return new StringBuilder(s); }

    public static StringBuilder builderOf(String s) { return new StringBuilder(s); }

    public static StringBuilder startBuilder(String s) { return new StringBuilder(s); }

    public static StringBuilder startWith(String s) { return new StringBuilder(s); }

    public static StringBuilder begin(String s) { return new StringBuilder(s); }

    public static StringBuilder j(String s) { return new StringBuilder(s); }

    public static StringBuilder newBuilder(String s) { return new StringBuilder(s); }

    public static StringBuilder builderOfAll(String a, String b, String c) { return new StringBuilder(a).append(b).append(c); }

    public static StringBuilder buildLabel(String a, String b) { return new StringBuilder(a).append(b); }

    public static StringBuilder join(String a, String b) { return new StringBuilder(a).append(b); }

    public static StringBuilder concat(String a, String b) { return new StringBuilder(a).append(b); }

    public static String concat(String a, String b, String c) { return a + b + c; }

    public static String concatPair(String a, String b) { return a + b; }

    public static String appendToString(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }

    public static String appendAndBuild(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }

    public static void log(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void logConcat(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void concatLog(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void logWithTag(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void p(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void logValue(String prefix, String value, String tag) { Diag.i(tag, prefix + value); }

    public static void logAppended(StringBuilder sb, String value, String tag) { Diag.i(tag, sb.append(value).toString()); }

    public static void appendAndLog(StringBuilder sb, String value, String tag) { Diag.i(tag, sb.append(value).toString()); }

    public static void r(StringBuilder sb, String value, String tag) { Diag.i(tag, sb.append(value).toString()); }

    /**
     * Removes key from prefs; the write is applied asynchronously.
     */
    public static void removeKey(SharedPreferences prefs, String key) { prefs.edit().remove(key).apply(); }

    public static void remove(SharedPreferences prefs, String key) { prefs.edit().remove(key).apply(); }
}
