package app.model;

import java.io.File;

/**
 * One row of the browse list: a file or folder and the icon shown for it.
 */
public class FileItem {

    private final File file;
    private final int iconResId;

    public FileItem(File file, int iconResId) {
        this.file = file;
        this.iconResId = iconResId;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public String getName() {
        return file.getName();
    }

    public int getIconResId() {
        return iconResId;
    }
}
