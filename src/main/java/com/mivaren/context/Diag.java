package com.mivaren.context;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log face: each call writes one line to the Android log under the given tag and hands
 * it to the engine's log (ContextEngine.NtvLog), which keeps the diagnostics under files/diag.
 */
public class Diag {
    private static final String TAG = "Diag";

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); ContextEngine.NtvLog('D', tag, String.valueOf(msg)); }

    public static void d(String tag, String msg, Throwable t) { Log.d(tag, String.valueOf(msg), t); ContextEngine.NtvLog('D', tag, msg + "\n" + Log.getStackTraceString(t)); }

    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); ContextEngine.NtvLog('E', tag, String.valueOf(msg)); }

    public static void e(String tag, String msg, Throwable t) { Log.e(tag, String.valueOf(msg), t); ContextEngine.NtvLog('E', tag, msg + "\n" + Log.getStackTraceString(t)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); ContextEngine.NtvLog('I', tag, String.valueOf(msg)); }

    public static void i(String tag, String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); ContextEngine.NtvLog('I', tag, msg + "\n" + Log.getStackTraceString(t)); }

    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); ContextEngine.NtvLog('V', tag, String.valueOf(msg)); }

    public static void v(String tag, String msg, Throwable t) { Log.v(tag, String.valueOf(msg), t); ContextEngine.NtvLog('V', tag, msg + "\n" + Log.getStackTraceString(t)); }

    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); ContextEngine.NtvLog('W', tag, String.valueOf(msg)); }

    public static void w(String tag, String msg, Throwable t) { Log.w(tag, String.valueOf(msg), t); ContextEngine.NtvLog('W', tag, msg + "\n" + Log.getStackTraceString(t)); }

    /**
     * Logs msg followed by the stack trace of t as an error, and returns that text.
     */
    public static String ThrowableString(String msg, Throwable t) {
        StringWriter sw = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(sw));
        }
        String text = msg + "\n" + sw;
        Log.e(TAG, text);
        ContextEngine.NtvLog('E', TAG, text);
        return text;
    }
}
