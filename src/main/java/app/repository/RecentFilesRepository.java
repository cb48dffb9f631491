/*
 * Records recently opened notes in a Room database through the OpenFileDao obtained once in the
 * constructor. Reads come back as LiveData, and writes run in AsyncTask doInBackground on a worker
 * thread. Saving either inserts a new row with first and last open times set and a count of 1, or
 * updates the existing row found by path. Resetting open times applies to the given paths, or to
 * every row when no list is passed.
 */
package app.repository;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.wellarix.jnotepad.db.room.FileManagerDatabase;
import com.wellarix.jnotepad.db.room.dao.OpenFileDao;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;

import java.util.List;

public class RecentFilesRepository {

    private OpenFileDao dao;

    public RecentFilesRepository(Application application) {
        FileManagerDatabase db = FileManagerDatabase.getInstance(application);
        dao = db.openFileDao();
    }

    /**
     * A limit of zero or less is replaced by 999.
     */
    public LiveData<List<NoteEntity>> getRecentNotes(int limit) {
        return (limit > 0)
                ? dao.getRecentOpenFiles(limit)
                : dao.getRecentOpenFiles(999);
    }

    public void saveNote(NoteEntity note) {
        new SaveNoteTask(dao).execute(note);
    }

    public void resetOpenTimes(List<String> paths) {
        new ResetOpenTimesTask(dao).execute(paths);
    }

    public void resetAllOpenTimes() {
        new ResetOpenTimesTask(dao).execute();
    }

    private static class SaveNoteTask extends AsyncTask<NoteEntity, Void, Void> {

        private final OpenFileDao dao;

        public SaveNoteTask(OpenFileDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(NoteEntity... notes) {
            long time = System.currentTimeMillis();
            // Only the first note passed is used; any further arguments are ignored.
            NoteEntity existing = dao.findByPath(notes[0].getPath());
            if (existing == null) {
                NoteEntity note = notes[0];
                note.setFirstOpen(time);
                note.setLastOpen(time);
                note.setOpenCount(1);
                dao.insert(note);
            } else {
                // The incoming note's storage location replaces the stored one, while the first
                // open time is kept.
                existing.setStorageType(notes[0].getStorageType());
                existing.setStorageIndex(notes[0].getStorageIndex());
                existing.setStorageRootDir(notes[0].getStorageRootDir());
                existing.setFilepathInStorage(notes[0].getFilepathInStorage());
                existing.setLastOpen(time);
                existing.incrementOpenCount();
                dao.update(existing);
            }
            return null;
        }
    }

    private static class ResetOpenTimesTask extends AsyncTask<List<String>, Void, Void> {

        private final OpenFileDao dao;

        public ResetOpenTimesTask(OpenFileDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(List<String>... filePaths) {
            // resetAllOpenTimes calls execute with no arguments, which arrives here as an empty
            // array.
            if (filePaths == null || filePaths.length == 0) {
                dao.resetAllOpenTimes();
            } else {
                dao.resetOpenTimes(filePaths[0]);
            }
            return null;
        }
    }
}
