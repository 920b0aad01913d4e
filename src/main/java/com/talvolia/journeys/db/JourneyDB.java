/*
 * Declares the Room database for journeys and their points, with one DAO accessor per table and
 * shared static slots for an instance and a lock.
 */
package com.talvolia.journeys.db;

import app.journey.geofence.db.JourneyDao;
import app.journey.geofence.db.PointDao;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class JourneyDB extends RoomDatabase {
	public static JourneyDB instance;
	public static final Object lock = new Object();
	/**
	 * Each database object owns one worker thread fed by an unbounded queue, so submitted tasks
	 * run one at a time in the order they were submitted.
	 */
	public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	public abstract JourneyDao journeyDao();
	public abstract PointDao journeyPointDao();
}
