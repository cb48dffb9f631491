/*
 * Supplies the recent-files screen with a LiveData list of recently opened notes and lets the
 * screen clear entries from it. The list is queried once in the constructor, using the limit saved
 * in AppPreferences, so the limit stays fixed for the life of this instance. Removing an entry
 * resets its open time through RecentFilesRepository.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;

import java.util.ArrayList;
import java.util.List;

import app.repository.RecentFilesRepository;
import app.settings.AppPreferences;

public class RecentsViewModel extends AndroidViewModel {

    private AppPreferences settings;
    private RecentFilesRepository repository;
    private int limit;
    private LiveData<List<NoteEntity>> recentFiles;

    public RecentsViewModel(Application application) {
        super(application);
        FirebaseRemoteConfig remote = MainApplication.getRemoteConfig();
        settings = AppPreferences.getInstance(application);
        repository = new RecentFilesRepository(application);
        remote.getBoolean("get_pro_version");
        remote.getBoolean("recents_limit_reward_enabled");
        remote.getLong("recents_limit_reward_amount");
        remote.getLong("recents_limit_max_amount");
        // A saved limit of zero or less makes the repository fall back to 999 rows.
        limit = settings.getRecentsLimit();
        recentFiles = repository.getRecentNotes(limit);
    }

    public void removeRecentFile(String path) {
        // A single path is wrapped in a one-element list, so single and bulk removal share one
        // background task.
        List<String> files = new ArrayList<>(1);
        files.add(path);
        removeRecentFiles(files);
    }

    public LiveData<List<NoteEntity>> getRecentFiles() {
        return recentFiles;
    }

    /**
     * Forwards to resetOpenTimes, which resets open times for these paths.
     */
    public void removeRecentFiles(List<String> filePaths) {
        repository.resetOpenTimes(filePaths);
    }
}
