/*
 * Holds the browsing screen's current directory and passes sort-mode reads and writes through to
 * the shared SortPreferences instance. As an AndroidViewModel, it keeps this state across
 * configuration changes.
 */
package app.viewmodel;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;

import app.settings.SortPreferences;

public class BrowseViewModel extends AndroidViewModel {
    private String currentDir = null; // the absolute path to the current directory
    private final SortPreferences settings;

    public BrowseViewModel(Application application) {
        super(application);
        settings = SortPreferences.getInstance(application);
        // The current directory starts at the external storage root until setCurrentDir changes
        // it.
        currentDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public void setDefaultSortMode(int sortMode) {
        settings.setDefaultSortOpt(sortMode);
    }

    public void setCurrentDir(String path) {
        currentDir = path;
    }

    public String getCurrentDir() {
        return currentDir;
    }

    public int getDefaultSortMode() {
        return settings.getDefaultSortOpt();
    }

    /**
     * Sort options are stored per directory path.
     */
    public int getSortMode(String dirPath) {
        return settings.getSortOpt(dirPath);
    }

    public void setSortMode(String dirPath, int sortMode) {
        settings.setSortOpt(dirPath,sortMode);
    }
}
