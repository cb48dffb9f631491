/*
 * Maps a sort mode number to one of four shared File comparators. Each comparator first keeps
 * directories and files in separate groups, then orders each group by name, by extension then
 * name, or by modification time. An unknown mode gets the name-ascending order.
 */
package com.wellarix.jnotepad.app.sort;

import app.files.FileUtils;

import java.io.File;
import java.util.Comparator;

public abstract class FileSorter {

    private static final Comparator<File> NAME_ASC = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Directories appear at top
            if (f1.isDirectory() == f2.isDirectory()) {
                String name1 = f1.getName();
                String name2 = f2.getName();
                return name1.compareToIgnoreCase(name2);
            } else {
                return f1.isDirectory() ? -1 : 1;
            }
        }
    };
    private static final Comparator<File> NAME_DESC = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Directories appear at bottom
            if (f1.isDirectory() == f2.isDirectory()) {
                String name1 = f1.getName();
                String name2 = f2.getName();
                return name2.compareToIgnoreCase(name1);
            } else {
                return f1.isDirectory() ? 1 : -1;
            }
        }
    };
    /**
     * Directories come first, sorted by name. Files are sorted by extension, and files with the
     * same extension by name.
     */
    private static final Comparator<File> BY_TYPE_THEN_NAME = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            boolean isDirectory1 = f1.isDirectory();
            boolean isDirectory2 = f2.isDirectory();
            if (isDirectory1 && isDirectory2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            } else if (!isDirectory1 && !isDirectory2) {
                String ext1 = FileUtils.getExtension(f1);
                String ext2 = FileUtils.getExtension(f2);
                // Extensions decide first, so "a.md" comes before "b.txt"; "a.txt" and "B.txt" tie
                // on extension and fall back to names, with "a.txt" first.
                int byExtension = ext1.compareToIgnoreCase(ext2);
                return byExtension != 0 ? byExtension : f1.getName().compareToIgnoreCase(f2.getName());
            }
            return isDirectory1 ? -1 : 1;
        }
    };
    private static final Comparator<File> DATE_DESC = new Comparator<File>() {
        @Override
        public int compare(File f1, File f2) {
            // Directories appear at top
            if (f1.isDirectory() == f2.isDirectory()) {
                long date1 = f1.lastModified();
                long date2 = f2.lastModified();
                // Newest first: times 200 and 100 give -1, placing the 200 file ahead; equal times
                // give 0 and leave their order to the sort.
                return date1 == date2 ? 0 : (date1 < date2 ? 1 : -1);
            } else {
                return f1.isDirectory() ? -1 : 1;
            }
        }
    };

    /**
     * Values not listed below get NAME_ASC, the same as mode 11.
     */
    public static Comparator<File> getComparator(int sortMode) {
        switch (sortMode) {
            case 11:
                return NAME_ASC;
            case 12:
                return NAME_DESC;
            case 21:
                return BY_TYPE_THEN_NAME;
            case 32:
                return DATE_DESC;
            default:
                return NAME_ASC;
        }
    }
}
