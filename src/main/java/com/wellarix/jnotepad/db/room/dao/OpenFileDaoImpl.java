/*
 * Runs the SQL behind OpenFileDao against open_files and maps NoteEntity fields to and from its
 * eight columns. The constructor prepares reusable insert, update and reset statements once.
 * insert, update and resetAllOpenTimes run these statements inside a transaction. resetOpenTimes
 * compiles a new statement sized to its list on each call. findByPath reads one row synchronously,
 * while getRecentOpenFiles returns LiveData that Room re-queries whenever open_files changes. Each
 * write and findByPath asserts that it is not on the main thread.
 */
package com.wellarix.jnotepad.db.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.wellarix.jnotepad.db.room.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Entity getters map onto columns by position: path to absolute_path, then each other field to
 * the column of the same name.
 */
public final class OpenFileDaoImpl implements OpenFileDao {

  /**
   * Supplies transactions, main-thread checks, statement compilation and the invalidation tracker
   * for every method here.
   */
  private final RoomDatabase database;

  private final EntityInsertionAdapter<NoteEntity> insertionAdapter;

  /**
   * Matches rows by absolute_path; its handle call reports how many rows changed.
   */
  private final androidx.room.EntityDeletionOrUpdateAdapter<NoteEntity> updateAdapter;

  /**
   * Shared so that resetAllOpenTimes reuses one compiled statement through acquire and release
   * instead of compiling it on every call.
   */
  private final SharedSQLiteStatement clearLastOpenStatement;

  public OpenFileDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NoteEntity>(database)  {

      @Override
      public void bind(final SupportSQLiteStatement stmt, final NoteEntity value) {
        // Bind indexes 1 to 8 follow the column order in createQuery. Strings are bound as NULL
        // when a field is null, but every column is NOT NULL, so such an insert fails with a
        // constraint error.
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        if (value.getStorageType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStorageType());
        }
        // Primitive fields are bound directly and have no null case.
        stmt.bindLong(3, value.getStorageIndex());
        if (value.getStorageRootDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStorageRootDir());
        }
        if (value.getFilepathInStorage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilepathInStorage());
        }
        stmt.bindLong(6, value.getFirstOpen());
        stmt.bindLong(7, value.getLastOpen());
        stmt.bindLong(8, value.getOpenCount());
      }

      @Override
      public String createQuery() {
        // OR ABORT means that a path which already has a row makes the insert throw instead of
        // replacing the row; existing paths must go through update.
        return "INSERT OR ABORT INTO `open_files` (`absolute_path`,`storage_type`,`storage_index`,`storage_root_dir`,`filepath_in_storage`,`first_open`,`last_open`,`open_count`) VALUES (?,?,?,?,?,?,?,?)";
      }
    };
    // Deletion adapter: built but never kept
    new androidx.room.EntityDeletionOrUpdateAdapter<NoteEntity>(database) {

      @Override
      public void bind(final SupportSQLiteStatement stmt, final NoteEntity value) {
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `open_files` WHERE `absolute_path` = ?";
      }
    };
    // Binds the same eight values as insert, then binds the path again at index 9 for the WHERE
    // clause. Because both values come from getPath, this statement never changes a row's key.
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<NoteEntity>(database) {

      @Override
      public void bind(final SupportSQLiteStatement stmt, final NoteEntity value) {
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        if (value.getStorageType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getStorageType());
        }
        stmt.bindLong(3, value.getStorageIndex());
        if (value.getStorageRootDir() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getStorageRootDir());
        }
        if (value.getFilepathInStorage() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFilepathInStorage());
        }
        stmt.bindLong(6, value.getFirstOpen());
        stmt.bindLong(7, value.getLastOpen());
        stmt.bindLong(8, value.getOpenCount());
        if (value.getPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getPath());
        }
      }

      @Override
      public String createQuery() {
        // A path with no matching row changes zero rows and raises no error.
        return "UPDATE OR ABORT `open_files` SET `absolute_path` = ?,`storage_type` = ?,`storage_index` = ?,`storage_root_dir` = ?,`filepath_in_storage` = ?,`first_open` = ?,`last_open` = ?,`open_count` = ? WHERE `absolute_path` = ?";
      }
    };
    this.clearLastOpenStatement = new SharedSQLiteStatement(database) {

      @Override
      public String createQuery() {
        // Rows whose last_open is already 0 are left alone, and open_count is never touched.
        final String _query = "UPDATE open_files SET first_open = 0, last_open = 0 WHERE last_open > 0";
        return _query;
      }
    };
  }

  @Override
  public void insert(final NoteEntity file) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls back.
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      insertionAdapter.insert(file);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int update(final NoteEntity file) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows changed: 1 when the path exists and 0 when it does not,
      // since the path is the primary key.
      _total += updateAdapter.handle(file);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void resetAllOpenTimes() {
    database.assertNotMainThread();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends, so the shared statement goes back even when the update throws.
    final SupportSQLiteStatement _stmt = clearLastOpenStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearLastOpenStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<NoteEntity>> getRecentOpenFiles(final int count) {
    // Orders rows newest first: two rows with last_open 5 and first_open 2 and 3 come back as
    // first_open 3, then 2. Rows with last_open 0 never appear. In SQLite a negative count means
    // no limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM open_files WHERE last_open > 0 ORDER BY last_open DESC, first_open DESC LIMIT ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    // Room runs this callable on a background executor when the LiveData becomes active and again
    // each time open_files is invalidated; false means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"open_files"}, false, new Callable<List<NoteEntity>>() {
      @Override
      public List<NoteEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "absolute_path");
          final int _cursorIndexOfStorageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_type");
          final int _cursorIndexOfStorageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_index");
          final int _cursorIndexOfStorageRootDir = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_root_dir");
          final int _cursorIndexOfFilepathInStorage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "filepath_in_storage");
          final int _cursorIndexOfFirstOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_open");
          final int _cursorIndexOfLastOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open");
          final int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
          // Column indexes are resolved once per run. Each row then builds an entity from the five
          // constructor fields and sets the three counters through setters.
          final List<NoteEntity> _result = new ArrayList<NoteEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteEntity _item;
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpStorageType;
            _tmpStorageType = _cursor.getString(_cursorIndexOfStorageType);
            final int _tmpStorageIndex;
            _tmpStorageIndex = _cursor.getInt(_cursorIndexOfStorageIndex);
            final String _tmpStorageRootDir;
            _tmpStorageRootDir = _cursor.getString(_cursorIndexOfStorageRootDir);
            final String _tmpFilepathInStorage;
            _tmpFilepathInStorage = _cursor.getString(_cursorIndexOfFilepathInStorage);
            _item = new NoteEntity(_tmpPath, _tmpStorageType, _tmpStorageIndex, _tmpStorageRootDir, _tmpFilepathInStorage);
            final long _tmpFirstOpen;
            _tmpFirstOpen = _cursor.getLong(_cursorIndexOfFirstOpen);
            _item.setFirstOpen(_tmpFirstOpen);
            final long _tmpLastOpen;
            _tmpLastOpen = _cursor.getLong(_cursorIndexOfLastOpen);
            _item.setLastOpen(_tmpLastOpen);
            final int _tmpOpenCount;
            _tmpOpenCount = _cursor.getInt(_cursorIndexOfOpenCount);
            _item.setOpenCount(_tmpOpenCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query stays bound across every rerun, so it goes back to the pool only when
        // this callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public NoteEntity findByPath(final String filepath) {
    // A null path binds NULL, and absolute_path = NULL is never true in SQL, so null in gives null
    // out, just as a path with no row does.
    final String _sql = "SELECT * FROM open_files WHERE absolute_path = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (filepath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filepath);
    }
    database.assertNotMainThread();
    NoteEntity _result = null;
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "absolute_path");
      final int _cursorIndexOfStorageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_type");
      final int _cursorIndexOfStorageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_index");
      final int _cursorIndexOfStorageRootDir = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "storage_root_dir");
      final int _cursorIndexOfFilepathInStorage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "filepath_in_storage");
      final int _cursorIndexOfFirstOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "first_open");
      final int _cursorIndexOfLastOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_open");
      final int _cursorIndexOfOpenCount = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "open_count");
      // Only the first row is read; absolute_path is the primary key, so at most one row can
      // match.
      if(_cursor.moveToFirst()) {
        _result = new NoteEntity(_cursor.getString(_cursorIndexOfPath), _cursor.getString(_cursorIndexOfStorageType), _cursor.getInt(_cursorIndexOfStorageIndex), _cursor.getString(_cursorIndexOfStorageRootDir), _cursor.getString(_cursorIndexOfFilepathInStorage));
        _result.setFirstOpen(_cursor.getLong(_cursorIndexOfFirstOpen));
        _result.setLastOpen(_cursor.getLong(_cursorIndexOfLastOpen));
        _result.setOpenCount(_cursor.getInt(_cursorIndexOfOpenCount));
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the statement is released back to RoomSQLiteQuery's pool.
      _statement.release();
    }
  }

  @Override
  public void resetOpenTimes(final List<String> filepaths) {
    // Builds one IN list with a placeholder for each path: for three paths the SQL ends IN
    // (?,?,?), and the paths bind to 1, 2 and 3 in list order. filepaths must be non-null because
    // size() is called on it.
    database.assertNotMainThread();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE open_files SET first_open = 0, last_open = 0 WHERE absolute_path IN (");
    final int _inputSize = filepaths.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : filepaths) {
      // A null entry binds NULL, which matches no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The statement is compiled and bound before the transaction; only its execution is
    // transactional.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
