/*
 * Exercises the open-files table through the DAO of the FileManagerDatabase singleton. DAO calls
 * are run through offMain, and LiveData results are gathered by an observer and polled with
 * waitFor. One test builds the table by hand before the first open, then round-trips, updates and
 * re-inserts rows. The other checks the recent list's order, limit and the effect of resetting
 * open times.
 */
package com.wellarix.jnotepad.db.room;

import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.db.room.dao.OpenFileDao;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FileManagerDatabaseTest extends AppTest {

    /**
     * The storage fields are fixed, the in-storage path is the path without its first character
     * ("/a.txt" gives "a.txt"), and the open count is 2.
     */
    private static NoteEntity note(String path, long firstOpen, long lastOpen) {
        NoteEntity note = new NoteEntity(path, "primary", 3, "/root", path.substring(1));
        note.setFirstOpen(firstOpen);
        note.setLastOpen(lastOpen);
        note.setOpenCount(2);
        return note;
    }

    private OpenFileDao dao() {
        return FileManagerDatabase.getInstance(app).openFileDao();
    }

    /**
     * All notes are inserted in order within one offMain task.
     */
    private void insert(final NoteEntity... notes) {
        final OpenFileDao dao = dao();
        offMain(() -> {
            for (NoteEntity note : notes) {
                dao.insert(note);
            }
            return null;
        });
    }

    @Test
    public void tableMadeOutsideRoomPassesSchemaCheckAndRowsRoundTrip() {
        // A database with the table but no Room identity is checked column by column on open.
        File path = app.getDatabasePath("fm_db");
        // The databases directory may not exist yet, and openOrCreateDatabase cannot create the
        // file without it.
        path.getParentFile().mkdirs();
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The hand-made schema has to match the entity's columns, primary key and index, because
        // Room checks them when it opens this database.
        raw.execSQL("CREATE TABLE `open_files` (`absolute_path` TEXT NOT NULL, `storage_type` TEXT NOT NULL, `storage_index` INTEGER NOT NULL, `storage_root_dir` TEXT NOT NULL, `filepath_in_storage` TEXT NOT NULL, `first_open` INTEGER NOT NULL, `last_open` INTEGER NOT NULL, `open_count` INTEGER NOT NULL, PRIMARY KEY(`absolute_path`))");
        raw.execSQL("CREATE INDEX `index_open_files_filepath_in_storage` ON `open_files` (`filepath_in_storage`)");
        raw.setVersion(1);
        raw.close();

        final OpenFileDao dao = dao();
        insert(note("/a.txt", 10, 20));
        NoteEntity found = offMain(() -> dao.findByPath("/a.txt"));
        // All eight columns round-trip, including the in-storage path derived from "/a.txt".
        assertEquals(Arrays.asList("/a.txt", "primary", 3, "/root", "a.txt", 10L, 20L, 2),
                Arrays.<Object>asList(found.getPath(), found.getStorageType(), found.getStorageIndex(),
                        found.getStorageRootDir(), found.getFilepathInStorage(), found.getFirstOpen(),
                        found.getLastOpen(), found.getOpenCount()));
        assertNull(offMain(() -> dao.findByPath("/b.txt")));

        found.setOpenCount(5);
        found.setLastOpen(30);
        // update reports rows changed: 1 for a stored path and 0 for an unknown one, which is not
        // inserted.
        assertEquals(1, (int) offMain(() -> dao.update(found)));
        assertEquals(0, (int) offMain(() -> dao.update(note("/b.txt", 1, 1))));
        NoteEntity updated = offMain(() -> dao.findByPath("/a.txt"));
        assertEquals(5, updated.getOpenCount());
        assertEquals(30L, updated.getLastOpen());
        // firstOpen keeps 10 because the updated entity carried it unchanged.
        assertEquals(10L, updated.getFirstOpen());

        // A known path is never replaced by insert.
        Throwable refused = null;
        try {
            insert(note("/a.txt", 1, 1));
        } catch (AssertionError e) {
            // The constraint error arrives two causes deep inside the AssertionError.
            refused = e.getCause().getCause();
        }
        assertTrue(refused instanceof SQLiteConstraintException);
    }

    @Test
    public void recentListIsNewestFirstWithinLimitAndFollowsResets() {
        // Last-open values are 50, 50, 40, 60 and 0, with a limit of 3, giving d (60) first. The
        // tie at 50 puts b (first opened at 5) ahead of a (first opened at 1).
        insert(note("/a.txt", 1, 50), note("/b.txt", 5, 50), note("/c.txt", 9, 40),
                note("/d.txt", 3, 60), note("/e.txt", 0, 0));
        final List<List<String>> seen = new ArrayList<>();
        LiveData<List<NoteEntity>> recent = dao().getRecentOpenFiles(3);
        recent.observeForever(new Observer<List<NoteEntity>>() {
            @Override
            public void onChanged(List<NoteEntity> notes) {
                List<String> paths = new ArrayList<>();
                for (NoteEntity note : notes) {
                    paths.add(note.getPath());
                }
                seen.add(paths);
            }
        });
        // The observer may fire more than once, so only the latest list is checked.
        waitFor(() -> !seen.isEmpty());
        assertEquals(Arrays.asList("/d.txt", "/b.txt", "/a.txt"), seen.get(seen.size() - 1));

        final OpenFileDao dao = dao();
        offMain(() -> {
            // Resetting d and b leaves a and c. e, with a last open of 0, stays out even though
            // the limit of 3 leaves room for it.
            dao.resetOpenTimes(Arrays.asList("/d.txt", "/b.txt"));
            return null;
        });
        waitFor(() -> seen.get(seen.size() - 1).equals(Arrays.asList("/a.txt", "/c.txt")));

        offMain(() -> {
            dao.resetAllOpenTimes();
            return null;
        });
        waitFor(() -> seen.get(seen.size() - 1).equals(Collections.<String>emptyList()));
        // Resetting all open times also zeroes the first-open time, not only the last-open time.
        assertEquals(0L, offMain(() -> dao.findByPath("/a.txt")).getFirstOpen());
    }
}
