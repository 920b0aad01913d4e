package com.talvolia.messaging.db;

import app.chat.db.ChatDao;
import app.chat.db.DialogDao;
import app.chat.db.DialogUserDao;
import app.chat.db.MessageDao;
import app.chat.db.UserDao;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The chat's Room database, Messaging.db: dialogs, their users, messages and users. All writes go
 * through executor.
 */
public abstract class MessagingDB extends RoomDatabase {
	public static MessagingDB INSTANCE;
	public static final Object LOCK = new Object();
	/**
	 * One worker thread with an unbounded queue: tasks run one at a time in submission order.
	 */
	public final ExecutorService executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/** Who is told the participants of a dialog. */
	public interface Callback {
	}

	/** Who is told of older messages loaded for a dialog. */
	public interface Observer {
	}

	public abstract DialogDao getDialogDao();
	public abstract MessageDao getMessageDao();
	public abstract DialogUserDao dialogUserDao();
	public abstract UserDao getAttachmentDao();
	public abstract ChatDao userDataAccess();
}
