/*
 * Concrete Room database for the single open_files table. createOpenHelper gives Room a version-1
 * schema delegate that creates, drops and validates the table, and installs that delegate as the
 * SQLite open-helper callback. When the file opens, onOpen stores the connection and starts the
 * invalidation tracker, which watches open_files so LiveData queries rerun after writes.
 * clearAllTables empties the table, and openFileDao lazily builds one DAO that is shared for the
 * life of this database object.
 */
package com.wellarix.jnotepad.db.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;

import com.wellarix.jnotepad.db.room.dao.OpenFileDao;
import com.wellarix.jnotepad.db.room.dao.OpenFileDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FileManagerDatabase_Impl extends FileManagerDatabase {

  /**
   * Volatile so that the unlocked fast path in openFileDao sees a fully built DAO published by
   * another thread.
   */
  private volatile OpenFileDao _openFileDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no view relations, so both maps are empty and only open_files
    // is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _relationsMap = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _relationsMap, "open_files");
  }

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration _configuration) {
    // The 1 is the schema version; the two hash strings after the delegate are checked against the
    // row that createAllTables writes into room_master_table.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // absolute_path is the primary key, so a second row for the same path is rejected by the
        // DAO's INSERT OR ABORT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `open_files` (`absolute_path` TEXT NOT NULL, `storage_type` TEXT NOT NULL, `storage_index` INTEGER NOT NULL, `storage_root_dir` TEXT NOT NULL, `filepath_in_storage` TEXT NOT NULL, `first_open` INTEGER NOT NULL, `last_open` INTEGER NOT NULL, `open_count` INTEGER NOT NULL, PRIMARY KEY(`absolute_path`))");
        // This is a non-unique index; onValidateSchema expects exactly this index name over this
        // one column.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_open_files_filepath_in_storage` ON `open_files` (`filepath_in_storage`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores this schema's identity hash in a fixed row so that later opens can compare it
        // with the hash given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '263ae061dd81519512677ac86d6e60c0')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Used for destructive migration; after the table is dropped, each registered callback is
        // told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `open_files`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker initialised before any user callback runs, so
        // callbacks see a database that is already being tracked.
        FileManagerDatabase_Impl.this.mDatabase = _db;
        FileManagerDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers before a migration runs.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Lists the expected eight columns: all are NOT NULL, and only absolute_path has
        // primary-key position 1. If the stored table differs, for example it lacks open_count,
        // opening fails with Expected and Found descriptions of the table.
        final HashMap<String, TableInfo.Column> _columnsOpenFiles = new HashMap<String, TableInfo.Column>(8);
        _columnsOpenFiles.put("absolute_path", new TableInfo.Column("absolute_path", "TEXT", true, 1, null, 1));
        _columnsOpenFiles.put("storage_type", new TableInfo.Column("storage_type", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("storage_index", new TableInfo.Column("storage_index", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("storage_root_dir", new TableInfo.Column("storage_root_dir", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("filepath_in_storage", new TableInfo.Column("filepath_in_storage", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("first_open", new TableInfo.Column("first_open", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("last_open", new TableInfo.Column("last_open", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("open_count", new TableInfo.Column("open_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpenFiles = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpenFiles = new HashSet<TableInfo.Index>(1);
        _indicesOpenFiles.add(new TableInfo.Index("index_open_files_filepath_in_storage", false, Arrays.asList("filepath_in_storage")));
        final TableInfo _infoOpenFiles = new TableInfo("open_files", _columnsOpenFiles, _foreignKeysOpenFiles, _indicesOpenFiles);
        final TableInfo _existingOpenFiles = TableInfo.read(_db, "open_files");
        if (! _infoOpenFiles.equals(_existingOpenFiles)) {
          return new RoomOpenHelper.ValidationResult(false, "open_files(com.wellarix.jnotepad.db.room.entity.OpenFileEntity).\n"
                  + " Expected:\n" + _infoOpenFiles + "\n"
                  + " Found:\n" + _existingOpenFiles);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "263ae061dd81519512677ac86d6e60c0", "4f24ea3b433a3f3b44307eec912cb843");
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
    _sqliteConfigBuilder.name(_configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _db = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _db;
  }

  @Override
  public void clearAllTables() {
    // Must run off the main thread. The rows are deleted inside a transaction; the finally block
    // then forces a full WAL checkpoint and runs VACUUM to shrink the file. VACUUM is skipped
    // while an outer transaction is still open, because SQLite refuses to run VACUUM inside a
    // transaction.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `open_files`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public OpenFileDao openFileDao() {
    // Double-checked locking: the first read avoids the lock once the DAO exists, and the second
    // check under the lock stops two threads from each building their own.
    if (_openFileDao != null) {
      return _openFileDao;
    } else {
      synchronized(this) {
        if(_openFileDao == null) {
          _openFileDao = new OpenFileDaoImpl(this);
        }
        return _openFileDao;
      }
    }
  }
}
