/*
 * Room database implementation for the chat store at schema version 1. createOpenHelper builds the
 * SQLite helper, whose delegate creates, drops, opens and validates the four tables DialogEntity,
 * DialogUserEntity, MessageEntity and UserEntity. TABLES drives dropping, clearing and
 * invalidation tracking, so a new table has to be added to TABLES, createAllTables and
 * onValidateSchema together. Each DAO is created lazily under this object's monitor and then
 * reused. clearAllTables empties the tables in one transaction and then shrinks the file.
 */
package com.talvolia.messaging.db;

import android.content.Context;

import app.chat.db.ChatDao;
import app.chat.db.DialogDao;
import app.chat.db.DialogDaoImpl;
import app.chat.db.DialogUserDao;
import app.chat.db.DialogUserDaoImpl;
import app.chat.db.MessageDao;
import app.chat.db.MessageDaoImpl;
import app.chat.db.UserDao;
import app.chat.db.UserDaoImpl;
import app.chat.db.UserDataAccess;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database, in the form of the other Room databases of the app: it builds the open
 * helper, checks the four tables on disk against the expected layout, clears all rows, and
 * creates each DAO once on first use.
 */
public final class MessagingDB_Impl extends MessagingDB {
  /**
   * The cached DAOs are volatile, so a thread reading one without the lock sees it fully built
   * once it was published inside the synchronized block.
   */
  private volatile DialogDao _dialogDao;

  private volatile MessageDao _messageDao;

  private volatile DialogUserDao _dialogUserDao;

  private volatile UserDao _userDao;

  private volatile ChatDao _chatDao;

  /**
   * Sets the order of DROP and DELETE; the expected schema declares no foreign keys, so any order
   * works.
   */
  private static final String[] TABLES = {"DialogEntity", "DialogUserEntity", "MessageEntity", "UserEntity"};

  /**
   * Wraps the Room delegate in a SupportSQLiteOpenHelper made by the configured factory, under the
   * configured file name.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The identity hash passed below must equal the one createAllTables writes into
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // IF NOT EXISTS makes each statement a no-op for a table that is already present, leaving
      // its rows untouched.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column definition here must match the column map in onValidateSchema exactly
        // (type, NOT NULL, primary key position), or validation reports a mismatch for that table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DialogEntity` (`id` TEXT NOT NULL, `title` TEXT, `unread_count` INTEGER NOT NULL, `announcement` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `last_message_date` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The composite key allows a user at most once per dialog; dialog_id is key position 1 and
        // user_id position 2.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DialogUserEntity` (`dialog_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, PRIMARY KEY(`dialog_id`, `user_id`))");
        // Only id, date and idx are NOT NULL; the media, link, location and files columns are
        // nullable, so a message may carry none of them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageEntity` (`id` TEXT NOT NULL, `dialog_id` TEXT, `user_id` TEXT, `text` TEXT, `date` INTEGER NOT NULL, `idx` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `media_id` TEXT, `media_mime_type` TEXT, `media_filename` TEXT, `media_size` INTEGER, `link_url` TEXT, `link_report` INTEGER, `location_lat` REAL, `location_lng` REAL, `files_files` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`id` TEXT NOT NULL, `name` TEXT, `avatar_url` TEXT, `initials` TEXT, `is_online` INTEGER NOT NULL, `is_me` INTEGER NOT NULL, `is_bot` INTEGER NOT NULL, `short_name` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps exactly one identity row, so a repeat run
        // overwrites it.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2fcf309e33c2e91c57d613a196644249')");
      }

      // Only the tables in TABLES are dropped; room_master_table is not in the list and stays.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        // mCallbacks is null when no RoomDatabase.Callback was added; callbacks hear of the drop
        // only after it has happened.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are created and only passes the event on to the registered
      // callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so that the invalidation tracker and the callbacks that follow
        // can reach the open database through this object.
        mDatabase = _db;
        // Sets up change tracking on this connection, so observers of the four tables are notified
        // of writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before any migration step and removes the sync triggers Room keeps for
      // full-text-search tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table's expected layout with what the file holds and stops at the first
      // mismatch.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 6 is the column count. Column arguments are name, declared type, NOT NULL,
        // primary key position (0 when outside the key), default value and origin, so id is TEXT,
        // NOT NULL and the only key column.
        final HashMap<String, TableInfo.Column> _columnsDialogEntity = new HashMap<String, TableInfo.Column>(6);
        _columnsDialogEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogEntity.put("unread_count", new TableInfo.Column("unread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogEntity.put("announcement", new TableInfo.Column("announcement", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogEntity.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogEntity.put("last_message_date", new TableInfo.Column("last_message_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The first table that differs is returned at once, and later tables are not read.
        RoomOpenHelper.ValidationResult _result = validate(_db, "DialogEntity", _columnsDialogEntity);
        if (!_result.isValid) {
          return _result;
        }
        final HashMap<String, TableInfo.Column> _columnsDialogUserEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsDialogUserEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 matches user_id being second in PRIMARY KEY(dialog_id, user_id); swapping the
        // order in only one place fails the check.
        _columnsDialogUserEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _result = validate(_db, "DialogUserEntity", _columnsDialogUserEntity);
        if (!_result.isValid) {
          return _result;
        }
        final HashMap<String, TableInfo.Column> _columnsMessageEntity = new HashMap<String, TableInfo.Column>(17);
        _columnsMessageEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("dialog_id", new TableInfo.Column("dialog_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("media_filename", new TableInfo.Column("media_filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // media_size is INTEGER but nullable, unlike date and idx, in line with its missing NOT
        // NULL in createAllTables.
        _columnsMessageEntity.put("media_size", new TableInfo.Column("media_size", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("link_url", new TableInfo.Column("link_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("link_report", new TableInfo.Column("link_report", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("location_lat", new TableInfo.Column("location_lat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("location_lng", new TableInfo.Column("location_lng", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageEntity.put("files_files", new TableInfo.Column("files_files", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _result = validate(_db, "MessageEntity", _columnsMessageEntity);
        if (!_result.isValid) {
          return _result;
        }
        final HashMap<String, TableInfo.Column> _columnsUserEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsUserEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("avatar_url", new TableInfo.Column("avatar_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("initials", new TableInfo.Column("initials", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("is_online", new TableInfo.Column("is_online", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("is_me", new TableInfo.Column("is_me", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("is_bot", new TableInfo.Column("is_bot", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserEntity.put("short_name", new TableInfo.Column("short_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The last table's result is returned as it is, valid or not.
        return validate(_db, "UserEntity", _columnsUserEntity);
      }
    }, "2fcf309e33c2e91c57d613a196644249", "ccc8418fc990e81c28f81e00c2f7ed6f");
    final Context _context = config.context;
    // The check comes after the delegate is built but before any SQLite helper exists.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // A null config.name gives an in-memory database, because SupportSQLiteOpenHelper treats a
    // null name that way; the callback is the Room helper built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The helper comes back unopened; the file is opened, created or migrated on the first
    // getWritableDatabase or getReadableDatabase.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** The table as the file holds it against the expected columns (no foreign keys or indices). */
  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase _db, String _table, HashMap<String, TableInfo.Column> _columns) {
    // The expected layout has empty foreign-key and index sets, and TableInfo.read also reads
    // those from the file, so the comparison covers more than the columns.
    final TableInfo _info = new TableInfo(_table, _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    // A table that does not exist reads back with no columns, so it never equals the expected
    // layout.
    final TableInfo _existing = TableInfo.read(_db, _table);
    if (!_info.equals(_existing)) {
      // For example, a bad DialogEntity gives "DialogEntity(app.chat.db.DialogEntity)." followed
      // by the expected and found layouts on their own lines.
      return new RoomOpenHelper.ValidationResult(false, _table + "(app.chat.db." + _table + ").\n"
          + " Expected:\n" + _info + "\n"
          + " Found:\n" + _existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so only the four tables in TABLES are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, TABLES);
  }

  /**
   * Deletes every row of the four tables inside one transaction, then checkpoints the log and
   * compacts the file.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the database was built to allow main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // RoomDatabase's transaction methods are used here, so all four DELETEs commit together or
      // not at all.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      // Reached only when every DELETE succeeded; if one throws, endTransaction rolls them all
      // back.
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. When clearAllTables is called within an outer
      // transaction, endTransaction leaves that one open and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DialogDao getDialogDao() {
    // Once the DAO exists it is returned without taking the lock.
    if (_dialogDao != null) {
      return _dialogDao;
    } else {
      // A thread that waited here finds the DAO already set by the first and returns it instead of
      // creating a second one.
      synchronized(this) {
        if(_dialogDao == null) {
          _dialogDao = new DialogDaoImpl(this);
        }
        return _dialogDao;
      }
    }
  }

  @Override
  public MessageDao getMessageDao() {
    if (_messageDao != null) {
      return _messageDao;
    } else {
      synchronized(this) {
        if(_messageDao == null) {
          _messageDao = new MessageDaoImpl(this);
        }
        return _messageDao;
      }
    }
  }

  @Override
  public DialogUserDao dialogUserDao() {
    if (_dialogUserDao != null) {
      return _dialogUserDao;
    } else {
      synchronized(this) {
        if(_dialogUserDao == null) {
          _dialogUserDao = new DialogUserDaoImpl(this);
        }
        return _dialogUserDao;
      }
    }
  }

  @Override
  public UserDao getAttachmentDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          // Same lazy pattern; this accessor builds its UserDao as a UserDaoImpl.
          _userDao = new UserDaoImpl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public ChatDao userDataAccess() {
    if (_chatDao != null) {
      return _chatDao;
    } else {
      synchronized(this) {
        if(_chatDao == null) {
          // Same lazy pattern; the ChatDao here is built as a UserDataAccess.
          _chatDao = new UserDataAccess(this);
        }
        return _chatDao;
      }
    }
  }
}
