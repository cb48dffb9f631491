/*
 * Checks the recent-files screen of the browse activity against rows put straight into the Room
 * database. Each test writes real files under the emulated storage, records them through opened,
 * opens the screen through the drawer with showRecents, and reads the visible rows with names.
 * Loading runs on background threads, so each check on the list goes through waitFor, which keeps
 * idling the main looper until the rows match. Taps and dialog answers are followed by an idle so
 * their effects land before the next assertion.
 */
package app.browse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.db.room.FileManagerDatabase;
import com.wellarix.jnotepad.db.room.dao.OpenFileDao;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class RecentsFragmentTest extends AppTest {

    /** Records the files as opened one after another, the last one most recently. */
    private void opened(final File... files) {
        final OpenFileDao dao = FileManagerDatabase.getInstance(app).openFileDao();
        // The inserts run on a worker, and offMain blocks until they finish, so every row exists
        // before the caller builds the activity.
        offMain(() -> {
            for (int i = 0; i < files.length; i++) {
                NoteEntity note = new NoteEntity(files[i].getAbsolutePath(), "primary", 0,
                        storage.getAbsolutePath(), "/" + files[i].getName());
                // Timestamps grow with argument position: for opened(a, b, c), c gets last-open
                // 102 against 101 and 100, which is why the screen lists c first.
                note.setFirstOpen(i + 1);
                note.setLastOpen(100 + i);
                note.setOpenCount(1);
                dao.insert(note);
            }
            return null;
        });
    }

    /** Browse screen with Recent files picked in the drawer. */
    private BrowseActivity showRecents() {
        BrowseActivity activity = Robolectric.buildActivity(BrowseActivity.class).setup().get();
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        // Fires the drawer item's handler as a tap would; the idle lets the fragment switch run
        // before the activity is handed back.
        drawer.getMenu().performIdentifierAction(R.id.nav_files_recents, 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Reads only row views the RecyclerView has laid out, so it returns an empty list while data
     * is still loading and callers must poll.
     */
    private static List<String> names(BrowseActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
        }
        return names;
    }

    /**
     * The row is counted among the laid-out child views from the top, not by adapter position.
     */
    private static void tap(BrowseActivity activity, int row) {
        ((RecyclerView) activity.findViewById(R.id.list)).getChildAt(row).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String shownMessage() {
        // Takes whatever dialog opened last, so it must be called right after the step that shows
        // the expected dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndTapOpensEditor() {
        File a = write(new File(storage, "a.txt"), "alpha");
        File b = write(new File(storage, "b.txt"), "beta");
        File c = write(new File(storage, "Notes/c.txt"), "gamma");
        opened(a, b, c);
        BrowseActivity activity = showRecents();
        waitFor(() -> names(activity).equals(Arrays.asList("c.txt", "b.txt", "a.txt")));
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals("Internal Storage: /Notes",
                ((TextView) list.getChildAt(0).findViewById(R.id.text_path)).getText().toString());

        // Row 2 is a.txt, the oldest entry; the intent it starts is fed to a fresh EditActivity to
        // check that the right file really loads.
        tap(activity, 2);
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, nextStarted(activity)).setup().get();
        assertEquals("a.txt", editor.getTitle());
        assertEquals("alpha", ((EditText) editor.findViewById(R.id.text_content)).getText().toString());
        // Opening it makes it the newest.
        waitFor(() -> names(activity).equals(Arrays.asList("a.txt", "c.txt", "b.txt")));
    }

    @Test
    public void vanishedFileOrFolderIsDroppedOnTap() {
        File kept = write(new File(storage, "kept.txt"), "x");
        File gone = new File(storage, "gone.txt");
        // A directory whose name looks like a text file; the assertions below expect it to be
        // reported missing on tap just like the absent file.
        File folder = new File(storage, "folder.txt");
        folder.mkdirs();
        // Newest first this lists folder.txt, gone.txt, kept.txt, so row 1 below is gone.txt, and
        // after it is dropped row 0 is folder.txt.
        opened(kept, gone, folder);
        BrowseActivity activity = showRecents();
        waitFor(() -> names(activity).size() == 3);

        tap(activity, 1);
        assertEquals("File gone.txt does not exist.", shownMessage());
        waitFor(() -> names(activity).equals(Arrays.asList("folder.txt", "kept.txt")));

        tap(activity, 0);
        assertEquals("File folder.txt does not exist.", shownMessage());
        waitFor(() -> names(activity).equals(Arrays.asList("kept.txt")));
        // Neither tap on a vanished entry may start the editor.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearAllEmptiesTheListOnlyOnOk() {
        opened(write(new File(storage, "a.txt"), "x"), write(new File(storage, "b.txt"), "y"));
        BrowseActivity activity = showRecents();
        waitFor(() -> names(activity).size() == 2);
        View noData = activity.findViewById(R.id.no_data);
        assertEquals(View.GONE, noData.getVisibility());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The negative answer must leave both rows; only the positive one clears the history,
        // after which the empty view replaces the list.
        toolbar.getMenu().performIdentifierAction(R.id.action_clear_all, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("Clear all history of recent files?", shownMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, names(activity).size());

        toolbar.getMenu().performIdentifierAction(R.id.action_clear_all, 0);
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.list).getVisibility());
    }
}
