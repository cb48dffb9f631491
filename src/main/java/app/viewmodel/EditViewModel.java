package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.io.File;

public class EditViewModel extends AndroidViewModel {

    private String action = null; // "create" or "edit"
    private String parentPath = null; // the absolute path to the file parent
    private String path = null; // the path of the file
    private String absolutePath = null; // the absolute path to the current file
    /**
     * Matches the name that setFile(null) restores.
     */
    private String name = "new file"; // the default filename when creating a new file
    private boolean modified = false; // whether file contents were modified
    private int createCount = 0; // how many times the editor fragment was created

    public EditViewModel(Application application) {
        super(application);
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPath(String relativePath) {
        path = relativePath;
    }

    public void setParentPath(String absolutePath) {
        parentPath = absolutePath;
    }

    public String getPath() {
        return path;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getName() {
        return name;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public int getCreateCount() { return createCount; }

    public boolean isModified() {
        return modified;
    }

    public void incrementCreateCount() {
        ++createCount;
    }

    /**
     * A null file resets absolutePath and name but keeps parentPath. A non-null file sets
     * parentPath from getParent, which is null for a file with no parent. path is never changed
     * here.
     */
    public void setFile(File file) {
        if (file == null) {
            absolutePath = null;
            name = "new file";
        } else {
            parentPath = file.getParent();
            absolutePath = file.getAbsolutePath();
            name = file.getName();
        }
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public void setCreateCount(int createCount) {
        this.createCount = createCount;
    }
}
