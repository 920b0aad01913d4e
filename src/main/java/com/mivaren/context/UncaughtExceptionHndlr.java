/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the handler
 * it replaced. On a crash it logs the exception. Then, on a fresh thread, it asks RestartWorker to
 * schedule a restart with a 60000 ms argument before it hands the exception on to the previous
 * handler.
 */
package com.mivaren.context;

import android.content.Context;

import app.log.DiagLog;

import com.mivaren.rescue.RestartWorker;

import java.util.Arrays;

public class UncaughtExceptionHndlr implements Runnable, Thread.UncaughtExceptionHandler {
    private static final String LOG_AREA = "UncaughtExceptionHndlr";
    private Throwable exception;
    private Thread exceptionThread;
    private Thread.UncaughtExceptionHandler oldHandler;
    private Context svcContext;

    public UncaughtExceptionHndlr(Context context) {
        this.svcContext = context;
        // The previous handler is captured at construction, so Set must run after any handler it
        // should chain to has been installed.
        this.oldHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void Set(Context context) {
        try {
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHndlr(context));
        } catch (Exception e) {
            Diag.e(LOG_AREA, DiagLog.startWith("Failed to set exception handler").append(StackTrace(e)).toString());
        }
    }

    private static String StackTrace(Throwable e) {
        return Arrays.toString(e.getStackTrace());
    }

    @Override
    public void run() {
        RestartWorker.scheduleRestart(this.svcContext, 60000L);
        Diag.w(LOG_AREA, "Scheduled heatbeat, calling old handler.");
        this.oldHandler.uncaughtException(this.exceptionThread, this.exception);
        Diag.w(LOG_AREA, "Finished with old handle");
    }

    @Override
    public void uncaughtException(Thread exceptionThread, Throwable exception) {
        Diag.e(LOG_AREA, "Uncaught exception", exception);
        // The thread and exception are stored in fields because run() takes no arguments; the new
        // thread reads them back from there.
        this.exception = exception;
        this.exceptionThread = exceptionThread;
        new Thread(this).start();
    }
}
