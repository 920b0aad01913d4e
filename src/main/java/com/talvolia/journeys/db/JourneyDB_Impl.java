/*
 * Room-style implementation of JourneyDB that builds, opens, checks and empties the SQLite schema
 * for journeys and their points. createOpenHelper wraps a RoomOpenHelper delegate, which creates
 * or drops both tables, turns on foreign keys at each open, and compares the live schema with the
 * expected one. createInvalidationTracker registers the two tables whose writes are tracked.
 * clearAllTables empties both inside one transaction and then compacts the file. The two DAO
 * accessors build their implementations lazily and share one lock on this object.
 */
package com.talvolia.journeys.db;

import android.content.Context;

import app.journey.geofence.db.JourneyDaoImpl;
import app.journey.geofence.db.JourneyDao;
import app.journey.geofence.db.PointDao;
import app.journey.geofence.db.PointDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class JourneyDB_Impl extends JourneyDB {
  /**
   * Stays null until the first journeyDao call; volatile so the fast path outside the lock sees a
   * fully published instance.
   */
  private volatile JourneyDao _journeyDao;

  private volatile PointDao _journeyPointDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The first string passed after this callback must equal the identity_hash that createAllTables writes
    // into room_master_table. Change both together, or the stored and expected identities will not
    // match.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      // Runs only for a new database. It creates JourneyEntity, then JourneyPointEntity, which
      // references it, then their indices, and finally the identity row.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
        // The composite key lets a journey reuse an idx once per type. For example (j1, type 0,
        // idx 3) and (j1, type 1, idx 3) can coexist, but a second (j1, 0, 3) is rejected. ON
        // DELETE CASCADE removes a journey's points only while foreign_keys is on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single identity row under a fixed id, so rerunning this
        // overwrites the row instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '00fc4285cd12541df577f24faebcd02f')");
      }

      // Drops both tables. Each callback in mCallbacks is then told of the destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `JourneyEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `JourneyPointEntity`");
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Only forwards creation to registered callbacks; a null list means there are none to
      // notify.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open. SQLite keeps foreign_keys per connection and off by default, so
      // cascades depend on setting it here, before internalInitInvalidationTracker and the mCallbacks receive the database.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        JourneyDB_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        JourneyDB_Impl.this.internalInitInvalidationTracker(_db);
        if (JourneyDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called before any migration step runs, so stale FTS sync triggers are gone before tables
      // are altered.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of JourneyEntity. Each column records its type, whether it is NOT NULL,
        // and its position in the primary key, where 0 means not part of the key. A mismatch with
        // what TableInfo.read finds returns a failed result holding both descriptions.
        final HashMap<String, TableInfo.Column> _columnsJourneyEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsJourneyEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsJourneyEntity.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsJourneyEntity.put("distance", new TableInfo.Column("distance", "REAL", true, 0, null, 1));
        _columnsJourneyEntity.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJourneyEntity = new HashSet<TableInfo.Index>(2);
        _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_id", false, Arrays.asList("id")));
        _indicesJourneyEntity.add(new TableInfo.Index("index_JourneyEntity_idx", false, Arrays.asList("idx")));
        final TableInfo _infoJourneyEntity = new TableInfo("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
        final TableInfo _existingJourneyEntity = TableInfo.read(_db, "JourneyEntity");
        if (! _infoJourneyEntity.equals(_existingJourneyEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                  + " Expected:\n" + _infoJourneyEntity + "\n"
                  + " Found:\n" + _existingJourneyEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsJourneyPointEntity = new HashMap<String, TableInfo.Column>(6);
        // The key positions journey_id 1, type 2 and idx 3 mirror the order of PRIMARY
        // KEY(journey_id, type, idx) in createAllTables. Changing one without the other fails
        // validation.
        _columnsJourneyPointEntity.put("journey_id", new TableInfo.Column("journey_id", "TEXT", true, 1, null, 1));
        _columnsJourneyPointEntity.put("idx", new TableInfo.Column("idx", "INTEGER", true, 3, null, 1));
        _columnsJourneyPointEntity.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, 1));
        _columnsJourneyPointEntity.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, 1));
        // address is the only nullable column in either table, matching its lack of NOT NULL in
        // the DDL.
        _columnsJourneyPointEntity.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsJourneyPointEntity.put("type", new TableInfo.Column("type", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJourneyPointEntity = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are on-delete CASCADE, then on-update NO ACTION, matching the FOREIGN KEY
        // clause in the DDL.
        _foreignKeysJourneyPointEntity.add(new TableInfo.ForeignKey("JourneyEntity", "CASCADE", "NO ACTION",Arrays.asList("journey_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJourneyPointEntity = new HashSet<TableInfo.Index>(3);
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id")));
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_type", false, Arrays.asList("type")));
        _indicesJourneyPointEntity.add(new TableInfo.Index("index_JourneyPointEntity_idx", false, Arrays.asList("idx")));
        final TableInfo _infoJourneyPointEntity = new TableInfo("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
        final TableInfo _existingJourneyPointEntity = TableInfo.read(_db, "JourneyPointEntity");
        if (! _infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                  + " Expected:\n" + _infoJourneyPointEntity + "\n"
                  + " Found:\n" + _existingJourneyPointEntity);
        }
        // Reached only when both tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "00fc4285cd12541df577f24faebcd02f", "70c131c18298587116a38dfa2e491d6f");
    final Context _context = config.context;
    final String _name = config.name;
    // Checked before the SQLite configuration is built, so a missing context fails here with a
    // clear message.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory in config picks the concrete helper. _openCallback connects it to the create,
    // open, migrate and validate steps above.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so observers are told about writes to the two named
    // tables only.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "JourneyEntity","JourneyPointEntity");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the deletes and VACUUM below can be slow.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys applies only to the current transaction, so it is set after
        // beginTransaction. Constraint checks then wait until commit, when both tables are empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `JourneyEntity`");
      _db.execSQL("DELETE FROM `JourneyPointEntity`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached and otherwise rolls
      // back. Foreign keys are restored either way.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Checkpointing moves WAL contents into the main file before VACUUM shrinks it. VACUUM
      // cannot run inside a transaction, so it is skipped when a caller's outer transaction is
      // still open.
      _db.query(new SimpleSQLiteQuery("PRAGMA wal_checkpoint(FULL)")).close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public JourneyDao journeyDao() {
    // Double-checked locking: the unlocked read is the common path. The re-check inside the lock,
    // which is shared with journeyPointDao, ensures two racing threads create only one
    // JourneyDaoImpl.
    if (_journeyDao != null) {
      return _journeyDao;
    } else {
      synchronized(this) {
        if(_journeyDao == null) {
          _journeyDao = new JourneyDaoImpl(this);
        }
        return _journeyDao;
      }
    }
  }

  @Override
  public PointDao journeyPointDao() {
    // Same lazy pattern as journeyDao, on the same lock.
    if (_journeyPointDao != null) {
      return _journeyPointDao;
    } else {
      synchronized(this) {
        if(_journeyPointDao == null) {
          _journeyPointDao = new PointDaoImpl(this);
        }
        return _journeyPointDao;
      }
    }
  }
}
