package app.files;

import java.io.File;

/**
 * Helpers for deleting files and reading their extensions.
 */
public class FileUtils {

    /**
     * Deletes a file, or a folder together with everything inside it.
     *
     * @param file The file or folder to delete.
     * @return TRUE if the file or folder was deleted FALSE otherwise
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Gets the text after the last dot of the file name, without the dot: "notes.txt" gives
     * "txt". A name without a dot gives an empty string.
     *
     * @param file The target file
     * @return The file extension
     */
    public static String getExtension(File file) {
        String name = file.getName();
        int lastIndexOfDot = name.lastIndexOf('.');
        return lastIndexOfDot < 0 ? "" : name.substring(lastIndexOfDot + 1);
    }
}
