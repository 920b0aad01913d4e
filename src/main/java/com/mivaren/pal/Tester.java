/*
 * Loads the tester and engine native libraries once, when the class initializes. It then runs the
 * native PAL tests on a new thread against a freshly built Pal and reports the resulting code to a
 * listener.
 */
package com.mivaren.pal;

import android.content.Context;

import com.mivaren.context.Diag;

public class Tester {

    public interface TestEventListener {
        void OnCompleted(int ecode);
    }

    private static native int InvokePalTests(ClassLoader cl, Pal pal);

    private static final String LOG_AREA = "PalTester";

	static {
		Diag.d(LOG_AREA, "Loading " + "pal-tester" + " from '" + System.getProperty("java.library.path") + "'");
        // A missing library throws UnsatisfiedLinkError during class initialization, before any
        // test can run.
        System.loadLibrary("pal-tester");
        System.loadLibrary("engine");
		Diag.d(LOG_AREA, "load complete");
	}

	public static void TestPal(final Context ctx, final TestEventListener listener) {
		// The Pal is built on the caller's thread; only the tests run on the worker.
		final Pal pal = new Pal(ctx);

		Runnable runnable = new Runnable() {
			public void run() {
				Diag.d(LOG_AREA, "Invoking pal tests");
				int ecode = InvokePalTests(ctx.getClassLoader(), pal);
				// The callback runs on the worker thread, not the caller's.
				listener.OnCompleted(ecode);
				Diag.d(LOG_AREA, "Pal tests completed");
			}
		};

		new Thread(runnable).start();
	}
}
