package com.wellarix.jnotepad.db.room;

import androidx.room.g;
import androidx.room.l;
import androidx.room.t.f;

import com.wellarix.jnotepad.db.room.dao.OpenFileDao;
import com.wellarix.jnotepad.db.room.dao.OpenFileDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class FileManagerDatabase_Impl extends FileManagerDatabase {

  private volatile OpenFileDao _openFileDao;

  @Override
  protected g d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _relationsMap = new HashMap<String, Set<String>>(0);
    return new g(this, _shadowTablesMap, _relationsMap, "open_files");
  }

  @Override
  protected b.o.a.c_2 a(androidx.room.a_2 _configuration) {
    final l _openHelper = new l(_configuration, new l.a_2(1) {
      @Override
      public void a(b.o.a.b_2 _db) {
        _db.a("CREATE TABLE IF NOT EXISTS `open_files` (`absolute_path` TEXT NOT NULL, `storage_type` TEXT NOT NULL, `storage_index` INTEGER NOT NULL, `storage_root_dir` TEXT NOT NULL, `filepath_in_storage` TEXT NOT NULL, `first_open` INTEGER NOT NULL, `last_open` INTEGER NOT NULL, `open_count` INTEGER NOT NULL, PRIMARY KEY(`absolute_path`))");
        _db.a("CREATE INDEX IF NOT EXISTS `index_open_files_filepath_in_storage` ON `open_files` (`filepath_in_storage`)");
        _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the open helper below; the stored and
        // expected values are compared on open to detect a schema mismatch.
        _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '263ae061dd81519512677ac86d6e60c0')");
      }

      @Override
      public void b(b.o.a.b_2 _db) {
        // Dropping only removes open_files; the registered callbacks are then notified in list
        // order after the table is gone.
        _db.a("DROP TABLE IF EXISTS `open_files`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(b.o.a.b_2 _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(b.o.a.b_2 _db) {
        // The opened database is stored before the callbacks run, so callbacks already see the
        // instance as open.
        FileManagerDatabase_Impl.this.a = _db;
        FileManagerDatabase_Impl.this.a(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(b.o.a.b_2 _db) {
      }

      @Override
      public void f(b.o.a.b_2 _db) {
        androidx.room.t.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.o.a.b_2 _db) {
        final HashMap<String, f.a_2> _columnsOpenFiles = new HashMap<String, f.a_2>(8);
        // The fourth argument is the primary-key position: 1 only for absolute_path, 0 for every
        // other column, matching PRIMARY KEY(`absolute_path`) in the create statement.
        _columnsOpenFiles.put("absolute_path", new f.a_2("absolute_path", "TEXT", true, 1, null, 1));
        _columnsOpenFiles.put("storage_type", new f.a_2("storage_type", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("storage_index", new f.a_2("storage_index", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("storage_root_dir", new f.a_2("storage_root_dir", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("filepath_in_storage", new f.a_2("filepath_in_storage", "TEXT", true, 0, null, 1));
        _columnsOpenFiles.put("first_open", new f.a_2("first_open", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("last_open", new f.a_2("last_open", "INTEGER", true, 0, null, 1));
        _columnsOpenFiles.put("open_count", new f.a_2("open_count", "INTEGER", true, 0, null, 1));
        final HashSet<f.b_2> _foreignKeysOpenFiles = new HashSet<f.b_2>(0);
        final HashSet<f.d_2> _indicesOpenFiles = new HashSet<f.d_2>(1);
        // The index is declared non-unique, so several rows may share the same
        // filepath_in_storage.
        _indicesOpenFiles.add(new f.d_2("index_open_files_filepath_in_storage", false, Arrays.asList("filepath_in_storage")));
        final f _infoOpenFiles = new f("open_files", _columnsOpenFiles, _foreignKeysOpenFiles, _indicesOpenFiles);
        final f _existingOpenFiles = f.a(_db, "open_files");
        // The live table is compared with the expected columns, primary key and index; any
        // difference yields a failed result carrying both descriptions instead of running on a
        // mismatched schema.
        if (! _infoOpenFiles.equals(_existingOpenFiles)) {
          return new l.b_2(false, "open_files(com.wellarix.jnotepad.db.room.entity.OpenFileEntity).\n"
                  + " Expected:\n" + _infoOpenFiles + "\n"
                  + " Found:\n" + _existingOpenFiles);
        }
        return new l.b_2(true, null);
      }
    }, "263ae061dd81519512677ac86d6e60c0", "4f24ea3b433a3f3b44307eec912cb843");
    // The open helper is wired into the configuration with the name and context before the factory
    // opens the database, so the schema checks above apply to every open.
    final b.o.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.o.a.c_2.b_2.a(_configuration.b);
    _sqliteConfigBuilder.a(_configuration.c);
    _sqliteConfigBuilder.a(_openHelper);
    final b.o.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.o.a.c_2 _db = _configuration.a.a(_sqliteConfig);
    return _db;
  }

  /**
   * Created lazily under this instance's lock; the volatile field lets later calls return it
   * without locking.
   */
  @Override
  public OpenFileDao openFileDao() {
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
