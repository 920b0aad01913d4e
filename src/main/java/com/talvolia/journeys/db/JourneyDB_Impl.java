package com.talvolia.journeys.db;

import android.content.Context;

import app.journey.geofence.db.JourneyDaoImpl;
import app.journey.geofence.db.JourneyDao;
import app.journey.geofence.db.PointDao;
import app.journey.geofence.db.PointDaoImpl;

import b.v.g_2;
import b.v.i_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Concrete database. It builds the open helper, checks the tables on disk against the expected
 * layout, clears all rows, and creates each DAO once on first use.
 */
public final class JourneyDB_Impl extends JourneyDB {
  private volatile JourneyDao _journeyDao;

  private volatile PointDao _journeyPointDao;

  @Override
  public b.x.a.c_2 g(b.v.a_2 config) {
    // The first string passed after this callback must equal the identity_hash that a() writes
    // into room_master_table. Change both together, or the stored and expected identities will not
    // match.
    final i_2 _openCallback = new i_2(config, new i_2.a_2(1) {
      // Creates both tables and their indices, and IF NOT EXISTS makes a rerun harmless. Deleting
      // a journey removes its JourneyPointEntity rows through ON DELETE CASCADE, but only while
      // foreign_keys is ON.
      @Override
      public void a(b.x.a.b_2 _db) {
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `JourneyEntity` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `distance` REAL NOT NULL, `duration` INTEGER NOT NULL, `idx` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_id` ON `JourneyEntity` (`id`)");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyEntity_idx` ON `JourneyEntity` (`idx`)");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS `JourneyPointEntity` (`journey_id` TEXT NOT NULL, `idx` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT, `type` INTEGER NOT NULL, PRIMARY KEY(`journey_id`, `type`, `idx`), FOREIGN KEY(`journey_id`) REFERENCES `JourneyEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_journey_id` ON `JourneyPointEntity` (`journey_id`)");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_type` ON `JourneyPointEntity` (`type`)");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE INDEX IF NOT EXISTS `index_JourneyPointEntity_idx` ON `JourneyPointEntity` (`idx`)");
        ((b.x.a.f.a_2) _db).b.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((b.x.a.f.a_2) _db).b.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '00fc4285cd12541df577f24faebcd02f')");
      }

      // Drops both tables. Each element of h must be non-null, or requireNonNull throws.
      @Override
      public void b(b.x.a.b_2 _db) {
        ((b.x.a.f.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `JourneyEntity`");
        ((b.x.a.f.a_2) _db).b.execSQL("DROP TABLE IF EXISTS `JourneyPointEntity`");
        if (JourneyDB_Impl.this.h != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.h.get(_i));
          }
        }
      }

      @Override
      public void c(b.x.a.b_2 _db) {
        if (JourneyDB_Impl.this.h != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.h.size(); _i < _size; _i++) {
            Objects.requireNonNull(JourneyDB_Impl.this.h.get(_i));
          }
        }
      }

      // Runs on every open. SQLite keeps foreign_keys per connection and off by default, so
      // cascades depend on setting it here, before j() and the elements of h receive the database.
      @Override
      public void d(b.x.a.b_2 _db) {
        JourneyDB_Impl.this.a = _db;
        ((b.x.a.f.a_2) _db).b.execSQL("PRAGMA foreign_keys = ON");
        JourneyDB_Impl.this.j(_db);
        if (JourneyDB_Impl.this.h != null) {
          for (int _i = 0, _size = JourneyDB_Impl.this.h.size(); _i < _size; _i++) {
            JourneyDB_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void f(b.x.a.b_2 _db) {
        b.v.p.b_2.a(_db);
      }

      @Override
      public void e(b.x.a.b_2 _db) {
      }

      // Compares each table's expected layout with what the file holds. On the first mismatch it
      // returns false with both descriptions, so JourneyPointEntity is never checked when
      // JourneyEntity differs.
      @Override
      public i_2.b_2 g(b.x.a.b_2 _db) {
        final HashMap<String, b.v.p.d_2.a_2> _columnsJourneyEntity = new HashMap<String, b.v.p.d_2.a_2>(5);
        _columnsJourneyEntity.put("id", new b.v.p.d_2.a_2("id", "TEXT", true, 1, null, 1));
        _columnsJourneyEntity.put("name", new b.v.p.d_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsJourneyEntity.put("distance", new b.v.p.d_2.a_2("distance", "REAL", true, 0, null, 1));
        _columnsJourneyEntity.put("duration", new b.v.p.d_2.a_2("duration", "INTEGER", true, 0, null, 1));
        _columnsJourneyEntity.put("idx", new b.v.p.d_2.a_2("idx", "INTEGER", true, 0, null, 1));
        final HashSet<b.v.p.d_2.b_2> _foreignKeysJourneyEntity = new HashSet<b.v.p.d_2.b_2>(0);
        final HashSet<b.v.p.d_2.d_3> _indicesJourneyEntity = new HashSet<b.v.p.d_2.d_3>(2);
        _indicesJourneyEntity.add(new b.v.p.d_2.d_3("index_JourneyEntity_id", false, Arrays.asList("id")));
        _indicesJourneyEntity.add(new b.v.p.d_2.d_3("index_JourneyEntity_idx", false, Arrays.asList("idx")));
        final b.v.p.d_2 _infoJourneyEntity = new b.v.p.d_2("JourneyEntity", _columnsJourneyEntity, _foreignKeysJourneyEntity, _indicesJourneyEntity);
        final b.v.p.d_2 _existingJourneyEntity = b.v.p.d_2.a(_db, "JourneyEntity");
        if (! _infoJourneyEntity.equals(_existingJourneyEntity)) {
          return new i_2.b_2(false, "JourneyEntity(com.talvolia.journeys.db.JourneyEntity).\n"
                  + " Expected:\n" + _infoJourneyEntity + "\n"
                  + " Found:\n" + _existingJourneyEntity);
        }
        // The fourth argument (1, 3 and 2 for journey_id, idx and type) matches each column's
        // place in PRIMARY KEY(journey_id, type, idx). Columns outside the key get 0.
        final HashMap<String, b.v.p.d_2.a_2> _columnsJourneyPointEntity = new HashMap<String, b.v.p.d_2.a_2>(6);
        _columnsJourneyPointEntity.put("journey_id", new b.v.p.d_2.a_2("journey_id", "TEXT", true, 1, null, 1));
        _columnsJourneyPointEntity.put("idx", new b.v.p.d_2.a_2("idx", "INTEGER", true, 3, null, 1));
        _columnsJourneyPointEntity.put("lat", new b.v.p.d_2.a_2("lat", "REAL", true, 0, null, 1));
        _columnsJourneyPointEntity.put("lng", new b.v.p.d_2.a_2("lng", "REAL", true, 0, null, 1));
        _columnsJourneyPointEntity.put("address", new b.v.p.d_2.a_2("address", "TEXT", false, 0, null, 1));
        _columnsJourneyPointEntity.put("type", new b.v.p.d_2.a_2("type", "INTEGER", true, 2, null, 1));
        final HashSet<b.v.p.d_2.b_2> _foreignKeysJourneyPointEntity = new HashSet<b.v.p.d_2.b_2>(1);
        // Must mirror the CREATE TABLE clause: parent JourneyEntity(id), ON DELETE CASCADE, ON
        // UPDATE NO ACTION.
        _foreignKeysJourneyPointEntity.add(new b.v.p.d_2.b_2("JourneyEntity", "CASCADE", "NO ACTION",Arrays.asList("journey_id"), Arrays.asList("id")));
        final HashSet<b.v.p.d_2.d_3> _indicesJourneyPointEntity = new HashSet<b.v.p.d_2.d_3>(3);
        _indicesJourneyPointEntity.add(new b.v.p.d_2.d_3("index_JourneyPointEntity_journey_id", false, Arrays.asList("journey_id")));
        _indicesJourneyPointEntity.add(new b.v.p.d_2.d_3("index_JourneyPointEntity_type", false, Arrays.asList("type")));
        _indicesJourneyPointEntity.add(new b.v.p.d_2.d_3("index_JourneyPointEntity_idx", false, Arrays.asList("idx")));
        final b.v.p.d_2 _infoJourneyPointEntity = new b.v.p.d_2("JourneyPointEntity", _columnsJourneyPointEntity, _foreignKeysJourneyPointEntity, _indicesJourneyPointEntity);
        final b.v.p.d_2 _existingJourneyPointEntity = b.v.p.d_2.a(_db, "JourneyPointEntity");
        if (! _infoJourneyPointEntity.equals(_existingJourneyPointEntity)) {
          return new i_2.b_2(false, "JourneyPointEntity(com.talvolia.journeys.db.JourneyPointEntity).\n"
                  + " Expected:\n" + _infoJourneyPointEntity + "\n"
                  + " Found:\n" + _existingJourneyPointEntity);
        }
        return new i_2.b_2(true, null);
      }
    }, "00fc4285cd12541df577f24faebcd02f", "70c131c18298587116a38dfa2e491d6f");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context fails here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final b.x.a.c_2.b_2 _sqliteConfig = new b.x.a.c_2.b_2(_context, _name, _openCallback, false);
    final b.x.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public g_2 f() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views, and only these two tables are listed.
    return new g_2(this, _shadowTablesMap, _viewTables, "JourneyEntity","JourneyPointEntity");
  }

  /**
   * Deletes every row of both tables inside one transaction, then checkpoints the log and compacts
   * the file.
   */
  @Override
  public void d() {
    super.a();
    final b.x.a.b_2 _db = d.I();
    // Before Lollipop, foreign keys are switched off outside the transaction instead of deferred,
    // because SQLite ignores a foreign_keys change made inside one.
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        ((b.x.a.f.a_2) _db).b.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.c();
      // Defers foreign-key checks to commit, so the order of the two deletes cannot break a
      // constraint midway.
      if (_supportsDeferForeignKeys) {
        ((b.x.a.f.a_2) _db).b.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      ((b.x.a.f.a_2) _db).b.execSQL("DELETE FROM `JourneyEntity`");
      ((b.x.a.f.a_2) _db).b.execSQL("DELETE FROM `JourneyPointEntity`");
      super.n();
    } finally {
      super.h();
      // Runs even if the deletes threw, so this connection keeps cascading deletes afterwards.
      if (!_supportsDeferForeignKeys) {
        ((b.x.a.f.a_2) _db).b.execSQL("PRAGMA foreign_keys = TRUE");
      }
      ((b.x.a.f.a_2) _db).z(new b.x.a.a_2("PRAGMA wal_checkpoint(FULL)")).close();
      if (!((b.x.a.f.a_2) _db).j()) {
        ((b.x.a.f.a_2) _db).b.execSQL("VACUUM");
      }
    }
  }

  @Override
  public JourneyDao journeyDao() {
    // Double-checked locking on a volatile field. At most one JourneyDaoImpl exists per database,
    // and the lock is taken only while it is still null.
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
    // Same pattern as journeyDao(), sharing the lock on this.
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
