package app.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

	// Sets the amount of time an idle thread waits before terminating
	private static final int KEEP_ALIVE_TIME = 30;
	// Sets the Time Unit to seconds
	private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

	/**
	 * With an unbounded queue, the pool never grows past corePoolSize; extra tasks wait here.
	 */
	public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	/*
	 * Gets the number of available cores
	 * (not always the same as the maximum number of cores)
	 */
	public static final int cpuCount = Runtime.getRuntime().availableProcessors();
	// Initial pool size: one less than the available cores, kept between 2 and 4
	public static final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
	// Maximum pool size: twice the available cores plus one
	public static final int maxPoolSize = cpuCount * 2 + 1;

	/**
	 * Core size example: 8 cores gives min(7, 4) = 4, and 2 cores gives max(2, 1) = 2.
	 */
	public static  ThreadPoolExecutor 	executor =
			new ThreadPoolExecutor(
					corePoolSize,               // Initial pool size
					maxPoolSize,               // Max pool size
					KEEP_ALIVE_TIME,
					KEEP_ALIVE_TIME_UNIT,
					workQueue);

	/**
	 * Tasks run on this pool instead of the default AsyncTask executor.
	 */
	public static void execute(final BackgroundTask task) {
    CallbackAsyncTask t = new CallbackAsyncTask(task);
    t.executeOnExecutor(executor);
	}

  public static interface BackgroundTask<E> {
		public void run();
	}

	static {
		// Core threads also exit after 30 s idle.
		executor.allowCoreThreadTimeOut(true);
	}
}
