/*
 * Sorts a mix of temporary files and folders, inserted out of order, with the comparator that
 * FileSorter returns for 21. It expects folders first, ordered by name, then files grouped by
 * extension and ordered by name within each extension.
 */
package com.wellarix.jnotepad.app.sort;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class FileSorterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void typeOrdersFoldersByNameThenFilesByExtensionThenName() throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : new String[]{"z.txt", "b.txt", "m.md", "A.txt", "k.md"}) {
            files.add(folder.newFile(name));
        }
        // A folder is inserted mid-list, so passing requires actually reordering it ahead of the
        // files.
        files.add(2, folder.newFolder("sub"));
        files.add(folder.newFolder("Docs"));

        files.sort(FileSorter.getComparator(21));
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        // .md sorts before .txt, and within .txt the order is A, b, z.
        assertEquals(Arrays.asList("Docs", "sub", "k.md", "m.md", "A.txt", "b.txt", "z.txt"), names);
    }
}
