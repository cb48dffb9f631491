package app.viewmodel;

import android.app.Application;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;

import app.settings.SortPreferences;

public class BrowseViewModel extends AndroidViewModel {
    private String storagePath = null; // the absolute path to the current directory
    private final SortPreferences settings;

    public BrowseViewModel(Application application) {
        super(application);
        settings = SortPreferences.getInstance(application);
        // Starts at the external storage root.
        storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The limit is stored as the default sort option, and getLimit reads the same value back.
     */
    public void setLimit(int limit) {
        settings.setDefaultSortOpt(limit);
    }

    public void setStoragePath(String path) {
        storagePath = path;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public int getLimit() {
        return settings.getDefaultSortOpt();
    }

    /**
     * Sort options are stored per name.
     */
    public int getIntSetting(String name) {
        return settings.getSortOpt(name);
    }

    public void setIntSetting(String name, int value) {
        settings.setSortOpt(name,value);
    }
}
