/*
 * Robolectric tests that drive the browse screen the way a user would. Each test writes files
 * under the shared storage folder and calls start to launch BrowseActivity. It then clicks rows,
 * toolbar buttons, menu items and dialog buttons, and checks the shown path, the listed names,
 * dialogs, toasts, analytics log lines and the files on disk. The static helpers names, longPress,
 * input and enter take the activity or fragment as a parameter instead of using the test's fields.
 * Every helper that clicks idles the main looper afterwards, so work the screen posts has run
 * before the next assertion. Dialogs are found through ShadowAlertDialog as the latest one shown,
 * so each helper acts on whichever dialog appeared last.
 */
package app.browse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.FileItem;
import app.settings.AppPreferences;
import app.settings.SortPreferences;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.activity.BrowseActivity;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.activity.SettingsActivity;
import com.wellarix.jnotepad.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class BrowseFragmentTest extends AppTest {

    /**
     * Set by start and replaced on each call, so after a destroy and a new start they point at the
     * new activity and fragment.
     */
    private ActivityController<BrowseActivity> controller;
    private BrowseActivity activity;
    private BrowseFragment fragment;

    /**
     * Runs before each test so every test begins with 11 stored as the default sort;
     * firstRunSavesNameOrderAndAsksForSort stores -1 instead to start without it.
     */
    @Before
    public void savedDefaultSort() {
        SortPreferences.getInstance(app).setDefaultSortOpt(11);
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so files must exist before
        // start for the first listing to hold them; idling the looper runs work posted while
        // starting before the fragment is looked up in its container.
        controller = Robolectric.buildActivity(BrowseActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        fragment = (BrowseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The names the browse list shows, top to bottom. */
    static List<String> names(Activity activity) {
        // Reads the adapter rather than the row views, so every item counts whether or not it is
        // on screen; each item must be a FileItem or the cast fails.
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.list)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((FileItem) adapter.getItem(i)).getName());
        }
        return names;
    }

    /** Picks Delete (2) or Rename (3) from the long-press menu of the named row. */
    static void longPress(BrowseFragment fragment, int action, String name) {
        // The row is found by where its name sits in the list right now, so the name must be
        // listed; the position doubles as the row id.
        int position = names(fragment.requireActivity()).indexOf(name);
        final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        // The fake item hands back the built info, since onContextItemSelected reads the chosen
        // row from getMenuInfo as a real long-press would supply it.
        fragment.onContextItemSelected(new RoboMenuItem(action) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        // Lets the dialog or toast the action raises be created before the caller looks for it.
        ShadowLooper.idleMainLooper();
    }

    static EditText input(AlertDialog dialog) {
        // Relies on the input dialog's custom view being a ViewGroup with the text field as its
        // first child.
        return (EditText) ((ViewGroup) Shadows.shadowOf(dialog).getView()).getChildAt(0);
    }

    /** Types into the latest input dialog and presses its OK button. */
    static AlertDialog enter(String text) {
        // Acts on the most recently shown dialog, so it must be called right after that dialog
        // opens; the dialog is returned so callers can check whether a rejected name kept it open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        input(dialog).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private String path() {
        // The label shows the folder relative to the storage root, with "/" for the root itself.
        return ((TextView) activity.findViewById(R.id.text_path)).getText().toString();
    }

    private void click(String name) {
        ListView list = activity.findViewById(R.id.list);
        int position = names(activity).indexOf(name);
        // getView builds a fresh row for the position, and performItemClick hands it to the list's
        // click listener with the position also used as id, as a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private void clickButton(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int icon(int position) {
        ListView list = activity.findViewById(R.id.list);
        // Builds the row view for the position and reports which drawable resource its thumbnail
        // image was created from.
        ImageView thumbnail = list.getAdapter().getView(position, null, list).findViewById(R.id.image_thumbnail);
        return Shadows.shadowOf(thumbnail.getDrawable()).getCreatedFromResId();
    }

    private List<String> sortBy(int choice) {
        // Opens the sort dialog, ticks the list entry at index choice, confirms with the positive
        // button and returns the names in their new order.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sort_by);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        press(DialogInterface.BUTTON_POSITIVE);
        return names(activity);
    }

    @Test
    public void listsFoldersAndTextFilesWithIconsAndNavigates() {
        // The root gets text files in mixed case, a file without extension, a png, a dot-file, a
        // dot-folder and a nested folder, so filtering and ordering show in one listing.
        write(new File(storage, "b.txt"), "b");
        write(new File(storage, "A.md"), "a");
        write(new File(storage, "README"), "r");
        write(new File(storage, "photo.png"), new byte[]{1});
        write(new File(storage, ".hidden.txt"), "h");
        write(new File(storage, "docs/sub/deep.txt"), "d");
        new File(storage, ".cache").mkdirs();
        start();

        assertEquals("/", path());
        // Folders come first, then files by name ignoring case (A.md before b.txt); photo.png,
        // .hidden.txt and .cache are left out while README stays.
        assertEquals(Arrays.asList("docs", "A.md", "b.txt", "README"), names(activity));
        // By row: 0 is docs with the folder icon, 1 is A.md with the plain file icon, 2 is b.txt
        // with the txt icon.
        assertEquals(R.drawable.thumbnail_directory_32dp, icon(0));
        assertEquals(R.drawable.thumbnail_file_plain_32dp, icon(1));
        assertEquals(R.drawable.thumbnail_file_txt_32dp, icon(2));

        // Opening two folders in turn leaves the path at /docs/sub, and folder taps are logged to
        // analytics.
        click("docs");
        click("sub");
        assertEquals("/docs/sub", path());
        assertEquals(Collections.singletonList("deep.txt"), names(activity));
        assertTrue(logged("FirebaseAnalytics", "item_id=item_folder"));
        clickButton(R.id.button_navigate_up);
        assertEquals("/docs", path());
        assertTrue(logged("FirebaseAnalytics", "item_id=btn_nav_up"));
        clickButton(R.id.button_home);
        assertEquals("/", path());
        assertTrue(logged("FirebaseAnalytics", "item_id=btn_nav_home"));
        // Up never leaves the storage root.
        clickButton(R.id.button_navigate_up);
        assertEquals("/", path());
        // Back at the root, all four entries are listed again.
        assertEquals(4, names(activity).size());

        File text = new File(storage, "b.txt");
        click("b.txt");
        // The started intent is checked by target class and by each string extra of the intent
        // EditActivity.newEditIntent builds for the same file, not as a whole object.
        Intent edit = nextStarted(activity);
        Intent expected = EditActivity.newEditIntent(app, text);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        for (String key : expected.getExtras().keySet()) {
            assertEquals(expected.getStringExtra(key), edit.getStringExtra(key));
        }

        // A row whose file vanished meanwhile says so and drops out of the list.
        new File(storage, "A.md").delete();
        click("A.md");
        assertEquals("File A.md does not exist.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Arrays.asList("docs", "b.txt", "README"), names(activity));
        assertTrue(logged("FirebaseAnalytics", "item_id=item_not_exist"));
    }

    @Test
    public void sortChoiceIsKeptPerFolder() {
        // write returns the file, so modification times can be set in place: b.txt newest at
        // 3000000 ms, then c.md, then a.log. In dir, y.txt is written before x.txt, so their order
        // must come from the name.
        write(new File(storage, "b.txt"), "b").setLastModified(3000000L);
        write(new File(storage, "c.md"), "c").setLastModified(2000000L);
        write(new File(storage, "a.log"), "a").setLastModified(1000000L);
        write(new File(storage, "dir/y.txt"), "y");
        write(new File(storage, "dir/x.txt"), "x");
        start();
        // Default order: the folder first, then files by name.
        assertEquals(Arrays.asList("dir", "a.log", "b.txt", "c.md"), names(activity));

        // Sorting by type orders the extensions log, md, txt, and last modified puts the newest
        // file first after the folder. Z-A reverses the names and moves the folder to the end.
        assertEquals(Arrays.asList("dir", "a.log", "c.md", "b.txt"), sortBy(2)); // type
        assertEquals(Arrays.asList("dir", "b.txt", "c.md", "a.log"), sortBy(3)); // last modified
        assertEquals(Arrays.asList("c.md", "b.txt", "a.log", "dir"), sortBy(1)); // Z-A
        // The dialog marks the folder's current mode.
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sort_by);
        // Index 1 is the Z-A entry picked just before, so the dialog opens on the folder's stored
        // choice; the negative button closes it without a change.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
        press(DialogInterface.BUTTON_NEGATIVE);

        click("dir");
        // dir does not take the root's Z-A choice and shows x.txt before y.txt.
        assertEquals(Arrays.asList("x.txt", "y.txt"), names(activity));
        clickButton(R.id.button_navigate_up);
        assertEquals(Arrays.asList("c.md", "b.txt", "a.log", "dir"), names(activity));
        // Choosing a sort for one folder leaves the stored default at 11.
        assertEquals(11, SortPreferences.getInstance(app).getDefaultSortOpt());

        // A destroyed and rebuilt activity still shows the root in Z-A order, so the choice is
        // kept outside the activity.
        controller.pause().stop().destroy();
        start();
        assertEquals(Arrays.asList("c.md", "b.txt", "a.log", "dir"), names(activity));
    }

    @Test
    public void firstRunSavesNameOrderAndAsksForSort() {
        // With -1 stored as the default and What's New also pending, start shows the sort prompt
        // rather than What's New.
        SortPreferences.getInstance(app).setDefaultSortOpt(-1);
        AppPreferences.getInstance(app).setShowWhatsNew();
        start();

        // Starting stores 11 as the default and opens the sort dialog with its first entry
        // checked.
        assertEquals(11, SortPreferences.getInstance(app).getDefaultSortOpt());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Sort This Folder by", Shadows.shadowOf(dialog).getTitle().toString());
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        // What's New waits for a later run.
        assertTrue(AppPreferences.getInstance(app).consumeShowWhatsNew());
    }

    @Test
    public void whatsNewAfterUpgradeLeadsToSettings() {
        AppPreferences.getInstance(app).setShowWhatsNew();
        start();

        // press acts on the latest dialog, here What's New; its positive button closes it and
        // starts SettingsActivity.
        AlertDialog dialog = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("What's New", Shadows.shadowOf(dialog).getTitle().toString());
        assertFalse(dialog.isShowing());
        assertEquals(SettingsActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // After pause and resume no newer dialog exists, so What's New is not shown a second time.
        controller.pause().resume();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void createFolderChecksNameThenShowsIt() {
        // work holds an existing subfolder, taken, used for the duplicate-name check.
        new File(storage, "work/taken").mkdirs();
        start();
        click("work");
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_create);
        // Entry 1 of the create chooser opens the folder name dialog.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Create New Folder", Shadows.shadowOf(dialog).getTitle().toString());

        // The rejected names cover an empty name, a leading dot, a slash and an existing name;
        // each shows its own toast and leaves the dialog open for another try.
        String[][] rejected = {{"", "Folder name cannot be empty."}, {".ideas", "Folder name cannot start with dot."},
                {"a/b", "Folder name cannot contain slash."}, {"taken", "Folder already exists."}};
        for (String[] name : rejected) {
            enter(name[0]);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Neither rejected name reached the disk: there is no .ideas folder and no folder a from
        // a/b.
        assertFalse(new File(storage, "work/.ideas").exists());
        assertFalse(new File(storage, "work/a").exists());

        enter("ideas");
        assertFalse(dialog.isShowing());
        assertTrue(new File(storage, "work/ideas").isDirectory());
        assertEquals("/work", path());
        // The new folder is listed in name order next to taken, and the path stays at /work.
        assertEquals(Arrays.asList("ideas", "taken"), names(activity));
        assertTrue(logged("FirebaseAnalytics", "reason=success"));
    }

    @Test
    public void renameChecksNameAndOffersTxtExtension() {
        // notes.txt and Notes.txt exist side by side, so Notes.txt is refused as an existing file
        // although it differs from the current name only by case.
        write(new File(storage, "notes.txt"), "n");
        write(new File(storage, "other.txt"), "o");
        write(new File(storage, "Notes.txt"), "N");
        new File(storage, "dir").mkdirs();
        start();

        longPress(fragment, 3, "notes.txt");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rename File", Shadows.shadowOf(dialog).getTitle().toString());
        // The rename dialog starts filled with the current name.
        assertEquals("notes.txt", input(dialog).getText().toString());
        String[][] rejected = {{"", "File name cannot be empty."}, {".notes.txt", "File name cannot start with dot."},
                {"a/b.txt", "File name cannot contain slash."}, {"other.txt", "File with the same name already exists."},
                {"Notes.txt", "File with the same name already exists."}};
        for (String[] name : rejected) {
            enter(name[0]);
            assertEquals(name[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }

        // A missing or unsupported extension gets ".txt" appended for the user to confirm.
        enter("memo");
        assertEquals("To save without file extension, go to settings.", ShadowToast.getTextOfLatestToast());
        assertEquals("Confirm File Name", Shadows.shadowOf(dialog).getTitle().toString());
        // The title changes to Confirm File Name and the field holds the name with .txt added;
        // memo.png is treated the same way and becomes memo.png.txt.
        assertEquals("memo.txt", input(dialog).getText().toString());
        enter("memo.png");
        assertEquals("memo.png.txt", input(dialog).getText().toString());
        // Nothing is renamed until a name is accepted.
        assertTrue(new File(storage, "notes.txt").exists());

        enter("memo.txt");
        assertFalse(dialog.isShowing());
        assertFalse(new File(storage, "notes.txt").exists());
        assertTrue(new File(storage, "memo.txt").isFile());
        // After the rename the list is read again: dir first, then memo.txt, Notes.txt and
        // other.txt by name ignoring case.
        assertEquals(Arrays.asList("dir", "memo.txt", "Notes.txt", "other.txt"), names(activity));

        // A folder name needs no extension.
        longPress(fragment, 3, "dir");
        assertEquals("Rename Folder", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        enter("stuff");
        assertTrue(new File(storage, "stuff").isDirectory());
        // stuff takes dir's place at the top, with folders still before files.
        assertEquals(Arrays.asList("stuff", "memo.txt", "Notes.txt", "other.txt"), names(activity));
    }

    @Test
    public void deleteAsksFirstThenRemovesFileOrFolderWithContents() {
        // Fixtures: a file, a folder with a nested subfolder, an empty folder, and gone.txt, which
        // is later deleted outside the screen.
        write(new File(storage, "a.txt"), "a");
        write(new File(storage, "dir/sub/y.txt"), "y");
        new File(storage, "empty").mkdirs();
        write(new File(storage, "gone.txt"), "g");
        start();

        longPress(fragment, 2, "dir");
        // press returns the confirmation dialog, so its message is read after the negative button
        // closed it; cancelling keeps the nested file.
        assertEquals("Delete this folder and its contents?", Shadows.shadowOf(press(DialogInterface.BUTTON_NEGATIVE)).getMessage());
        assertTrue(new File(storage, "dir/sub/y.txt").exists());
        longPress(fragment, 2, "dir");
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes the folder with everything under it and reports this in a toast.
        assertFalse(new File(storage, "dir").exists());
        assertEquals("Folder dir has been deleted.", ShadowToast.getTextOfLatestToast());

        longPress(fragment, 2, "empty");
        // An empty folder and a file are each asked about without the "and its contents" wording.
        assertEquals("Delete this folder?", Shadows.shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage());
        longPress(fragment, 2, "a.txt");
        assertEquals("Delete this file?", Shadows.shadowOf(press(DialogInterface.BUTTON_POSITIVE)).getMessage());
        assertFalse(new File(storage, "a.txt").exists());
        // Only gone.txt is left after the deletions.
        assertEquals(Collections.singletonList("gone.txt"), names(activity));

        new File(storage, "gone.txt").delete();
        // Action 3 (rename) on a row whose file is gone gives the same not-exist message as a tap,
        // and the row drops out, leaving the list empty.
        longPress(fragment, 3, "gone.txt");
        assertEquals("File gone.txt does not exist.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Collections.emptyList(), names(activity));
    }

    @Test
    public void listRefreshesOnResumeAndDialogsCloseOnStop() {
        write(new File(storage, "a.txt"), "a");
        AppPreferences.getInstance(app).setShowWhatsNew();
        start();
        // Five dialogs are opened and left showing at once: What's New from start, sort, the
        // new-folder name dialog, the create chooser, and a delete confirmation.
        List<AlertDialog> dialogs = new ArrayList<>();
        dialogs.add(ShadowAlertDialog.getLatestAlertDialog()); // What's New
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_sort_by);
        dialogs.add(ShadowAlertDialog.getLatestAlertDialog());
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_create);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        dialogs.add(ShadowAlertDialog.getLatestAlertDialog()); // new folder
        Shadows.shadowOf(activity).clickMenuItem(R.id.action_create);
        dialogs.add(ShadowAlertDialog.getLatestAlertDialog());
        longPress(fragment, 2, "a.txt");
        dialogs.add(ShadowAlertDialog.getLatestAlertDialog());
        for (AlertDialog dialog : dialogs) {
            assertTrue(dialog.isShowing());
        }

        // b.txt appears while the screen is running; after stop every dialog is closed and the
        // list still holds the earlier listing.
        write(new File(storage, "b.txt"), "b");
        controller.pause().stop();
        for (AlertDialog dialog : dialogs) {
            assertFalse(dialog.isShowing());
        }
        assertEquals(Collections.singletonList("a.txt"), names(activity));
        // Restarting and resuming reads the folder again, so b.txt now shows.
        controller.restart().resume();
        assertEquals(Arrays.asList("a.txt", "b.txt"), names(activity));
    }
}
