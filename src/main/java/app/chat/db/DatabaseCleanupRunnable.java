package app.chat.db;

import com.talvolia.messaging.db.MessagingDB;

/**
 * Only calls database.clearAllTables(), on whatever thread runs this runnable.
 */
public class DatabaseCleanupRunnable implements Runnable {

    public final MessagingDB database;

    public DatabaseCleanupRunnable(MessagingDB database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.clearAllTables();

    }
}
