/*
 * Robolectric tests for the text editor screen. Each test writes files under storage and opens
 * EditActivity, through open on an existing file or through create on a new one. It then edits the
 * text field, picks toolbar menu items or presses back, and answers the dialogs that follow.
 * Results are checked on disk with read, on screen through the title, menu and toasts, and in the
 * recent-files database through recent. enterName types into the first child of the latest dialog
 * and presses OK, so it must run right after a dialog with a name field has opened.
 */
package app.browse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.db.room.FileManagerDatabase;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.settings.AppSettings;
import app.viewmodel.EditViewModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EditFragmentTest extends AppTest {

    private ActivityController<EditActivity> open(File file) {
        // setup() brings the activity to resumed, so the file is loaded and the toolbar menu built
        // before the test touches them.
        return Robolectric.buildActivity(EditActivity.class, EditActivity.newEditIntent(app, file)).setup();
    }

    private ActivityController<EditActivity> create() {
        // Opens a new, unnamed file whose save folder is the storage root.
        return Robolectric.buildActivity(EditActivity.class,
                EditActivity.newCreateIntent(app, storage.getAbsolutePath())).setup();
    }

    private static EditText editor(EditActivity activity) {
        return activity.findViewById(R.id.text_content);
    }

    private static String read(File file) {
        try {
            // Reads with the platform default charset; any failure becomes an AssertionError, so
            // tests need not declare checked exceptions.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Menu menu(EditActivity activity) {
        // The items live in the toolbar's menu, so tests look there rather than at the activity's
        // options menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks the item from the menu the toolbar shows. */
    private static void menu(EditActivity activity, int id) {
        // Checked first because performIdentifierAction on a missing item only returns false,
        // which would go unnoticed.
        assertNotNull("menu item missing", menu(activity).findItem(id));
        menu(activity).performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText nameField() {
        // Depends on the dialog's view being a ViewGroup whose first child is the name field.
        return (EditText) ((ViewGroup) Shadows.shadowOf(dialog()).getView()).getChildAt(0);
    }

    /** Types the name in the shown name dialog and presses OK. */
    private static void enterName(String name) {
        nameField().setText(name);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private NoteEntity recent(final String path) {
        // Looks up the recent-files entry for the path through offMain, away from the test's main
        // thread.
        return offMain(() -> FileManagerDatabase.getInstance(app).openFileDao().findByPath(path));
    }

    @Test
    public void openShowsFileAndPutsCaretBackWhereItWas() {
        File file = write(new File(storage, "note.txt"), "hello world");
        ActivityController<EditActivity> first = open(file);
        assertEquals("hello world", editor(first.get()).getText().toString());
        assertEquals("note.txt", first.get().getTitle());

        // A caret at 6 in "hello world" is stored when the first activity is destroyed, and it is
        // restored on the next open.
        editor(first.get()).setSelection(6);
        first.pause().stop().destroy();
        ActivityController<EditActivity> second = open(file);
        assertEquals(6, editor(second.get()).getSelectionStart());

        // A caret beyond a file that has since shrunk goes to its end.
        editor(second.get()).setSelection(11);
        second.pause().stop().destroy();
        write(file, "hi");
        // 11 was the end of the old text; the file now has length 2, so the caret lands at 2.
        assertEquals(2, editor(open(file).get()).getSelectionStart());
    }

    @Test
    public void saveThenSaveAsMovesLaterSavesToTheNewFile() {
        File file = write(new File(storage, "note.txt"), "old");
        EditActivity activity = open(file).get();
        editor(activity).setText("first");
        // Save writes to the opened file and names it in the toast.
        menu(activity, R.id.action_save);
        assertEquals("first", read(file));
        assertEquals("Saved to note.txt.", ShadowToast.getTextOfLatestToast());

        menu(activity, R.id.action_save_as);
        // Save As writes the current text under the new name, closes the dialog and retitles the
        // editor.
        enterName("copy.txt");
        File copy = new File(storage, "copy.txt");
        assertEquals("first", read(copy));
        assertFalse(dialog().isShowing());
        assertEquals("copy.txt", activity.getTitle());

        editor(activity).setText("second");
        menu(activity, R.id.action_save);
        // Later saves go to copy.txt, while note.txt keeps the text of the earlier save.
        assertEquals("second", read(copy));
        assertEquals("first", read(file));
    }

    @Test
    public void saveAndCloseWritesWhileCloseWithoutSavingDoesNot() {
        File file = write(new File(storage, "note.txt"), "old");
        EditActivity saving = open(file).get();
        editor(saving).setText("new");
        // Save and close writes first and then finishes; close without saving finishes and leaves
        // the file as it was.
        menu(saving, R.id.action_save_and_close);
        assertEquals("new", read(file));
        assertTrue(saving.isFinishing());

        EditActivity dropping = open(file).get();
        editor(dropping).setText("lost");
        menu(dropping, R.id.action_close_without_saving);
        assertEquals("new", read(file));
        assertTrue(dropping.isFinishing());
    }

    @Test
    public void backAsksAboutUnsavedChanges() {
        File file = write(new File(storage, "note.txt"), "old");
        EditActivity unchanged = open(file).get();
        // With no edits, back finishes at once without a prompt.
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());

        EditActivity activity = open(file).get();
        editor(activity).setText("new");
        activity.onBackPressed();
        AlertDialog prompt = dialog();
        assertEquals("Save changes to note.txt?", Shadows.shadowOf(prompt).getMessage());
        // The neutral button cancels, and the editor stays open with its edits.
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The negative button discards: the editor finishes and the file keeps its old text.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals("old", read(file));

        EditActivity saving = open(file).get();
        editor(saving).setText("kept");
        saving.onBackPressed();
        // The positive button saves and then finishes.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(saving.isFinishing());
        assertEquals("kept", read(file));

        // A new file has no name yet, so Save asks for one and closes once it is saved.
        EditActivity draft = create().get();
        editor(draft).setText("draft");
        draft.onBackPressed();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(draft.isFinishing());
        enterName("draft.txt");
        // The editor finishes only after the save from the name dialog has written the file.
        assertEquals("draft", read(new File(storage, "draft.txt")));
        assertTrue(draft.isFinishing());
    }

    @Test
    public void newFileNameIsCheckedThenSavedAndListed() {
        write(new File(storage, "taken.txt"), "old");
        EditActivity activity = create().get();
        // A new file is titled New file and has no plain Save item until it has a name.
        assertEquals("New file", activity.getTitle());
        assertNull(menu(activity).findItem(R.id.action_save));
        editor(activity).setText("draft");
        menu(activity, R.id.action_save_as);

        // The empty, leading-dot and slash cases are each refused with their own toast.
        enterName("");
        assertEquals("File name can't be empty.", ShadowToast.getTextOfLatestToast());
        enterName(".hidden.txt");
        assertEquals("File name cannot start with dot.", ShadowToast.getTextOfLatestToast());
        enterName("a/b.txt");
        assertEquals("File name cannot contain slash.", ShadowToast.getTextOfLatestToast());
        // notes has no extension, so the dialog switches to Confirm File Name with .txt appended;
        // x.exe likewise gets .txt added after its own extension.
        enterName("notes");
        assertEquals("To save without file extension, go to settings.", ShadowToast.getTextOfLatestToast());
        assertEquals("notes.txt", nameField().getText().toString());
        assertEquals("Confirm File Name", Shadows.shadowOf(dialog()).getTitle());
        enterName("x.exe");
        assertEquals("x.exe.txt", nameField().getText().toString());
        // Opened again, the dialog still offers that name.
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        menu(activity, R.id.action_save_as);
        assertEquals("x.exe.txt", nameField().getText().toString());
        // An existing name is refused without touching that file: the folder still holds only
        // taken.txt, and the dialog stays open.
        enterName("taken.txt");
        assertEquals("File name already exists.", ShadowToast.getTextOfLatestToast());
        assertEquals("old", read(new File(storage, "taken.txt")));
        assertEquals(1, storage.list().length);
        assertTrue(dialog().isShowing());

        // Accepting writes the draft, closes the dialog, retitles the editor and adds the Save
        // item.
        enterName("notes.txt");
        File notes = new File(storage, "notes.txt");
        assertEquals("draft", read(notes));
        assertFalse(dialog().isShowing());
        assertEquals("notes.txt", activity.getTitle());
        assertNotNull(menu(activity).findItem(R.id.action_save));
        // The recent-files entry may not exist yet when the save returns, so the test waits for it
        // before checking its last-open time.
        waitFor(() -> recent(notes.getAbsolutePath()) != null);
        assertTrue(recent(notes.getAbsolutePath()).getLastOpen() > 0);
    }

    /** On a new file, cancels the name dialog shown by one item, then saves through the other. */
    private EditActivity cancelThenName(int cancelled, int named, String name) {
        EditActivity activity = create().get();
        editor(activity).setText(name);
        menu(activity, cancelled);
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        menu(activity, named);
        enterName(name);
        assertEquals(name, read(new File(storage, name)));
        return activity;
    }

    @Test
    public void nameDialogClosesTheEditorAsTheCallThatShowedItAsks() {
        // Only the item that showed the last name dialog decides: Save and close finishes even
        // after a cancelled Save As, and Save As after a cancelled Save and close does not.
        assertTrue(cancelThenName(R.id.action_save_as, R.id.action_save_and_close, "todo.txt").isFinishing());
        assertFalse(cancelThenName(R.id.action_save_and_close, R.id.action_save_as, "a.txt").isFinishing());
    }

    @Test
    public void settingsLetNamesStartWithDotAndGoWithoutExtension() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // AppSettings is registered before the commit so it sees both changed keys; with them set,
        // a leading dot is accepted and the .txt step is skipped.
        prefs.registerOnSharedPreferenceChangeListener(AppSettings.getInstance());
        prefs.edit().putBoolean("create_hidden_files", true).putBoolean("save_without_ext", true).commit();

        EditActivity activity = create().get();
        editor(activity).setText("text");
        menu(activity, R.id.action_save_as);
        enterName(".env");
        // .env is written at once, with no dot or extension prompt.
        assertEquals("text", read(new File(storage, ".env")));

        menu(activity, R.id.action_save_as);
        enterName("README");
        assertEquals("text", read(new File(storage, "README")));
        // README is saved without .txt and becomes the title.
        assertEquals("README", activity.getTitle());
    }

    @Test
    public void modeSurvivesRecreation() {
        ActivityController<EditActivity> controller = create();
        editor(controller.get()).setText("draft");
        // recreate rebuilds the activity; the view model keeps the create action, so the title,
        // the missing Save item and the typed draft all stay.
        controller.recreate();
        EditActivity activity = controller.get();
        assertEquals("create", ViewModelProviders.of(activity).get(EditViewModel.class).getAction());
        assertEquals("New file", activity.getTitle());
        assertNull(menu(activity).findItem(R.id.action_save));
        assertEquals("draft", editor(activity).getText().toString());

        menu(activity, R.id.action_save_as);
        enterName("kept.txt");
        // After naming, the action becomes edit and survives the next recreate, so Save writes to
        // kept.txt.
        controller.recreate();
        activity = controller.get();
        assertEquals("edit", ViewModelProviders.of(activity).get(EditViewModel.class).getAction());
        assertEquals("kept.txt", activity.getTitle());
        editor(activity).setText("more");
        menu(activity, R.id.action_save);
        assertEquals("more", read(new File(storage, "kept.txt")));
    }

    @Test
    public void utf16FileWithByteOrderMarkOpensAsTextAndSavesBackAlike() throws Exception {
        File file = new File(storage, "wide.txt");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The file is the bytes FF FE followed by UTF-16LE text; the UTF_16LE encoder writes no
        // mark of its own, so the mark appears once.
        bytes.write(new byte[]{(byte) 0xFF, (byte) 0xFE});
        bytes.write("Grüße\nzwei".getBytes(StandardCharsets.UTF_16LE));
        write(file, bytes.toByteArray());

        EditActivity activity = open(file).get();
        // The mark stays as the first, invisible character, so a save writes it back.
        assertEquals("\uFEFFGrüße\nzwei", editor(activity).getText().toString());

        editor(activity).getText().append("!");
        menu(activity, R.id.action_save);
        // The expected file is the original bytes plus "!" in UTF-16LE, so the save kept both the
        // charset and the single leading mark.
        bytes.write("!".getBytes(StandardCharsets.UTF_16LE));
        assertArrayEquals(bytes.toByteArray(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void findCountsWrapsHighlightsAndCloses() {
        // "one" starts at offsets 0, 8 and 16 of this text.
        EditActivity activity = open(write(new File(storage, "note.txt"), "one two one two one")).get();
        View bar = activity.findViewById(R.id.toolbar_find);
        assertEquals(View.GONE, bar.getVisibility());
        menu(activity, R.id.action_find);
        assertEquals(View.VISIBLE, bar.getVisibility());

        EditText text = editor(activity);
        TextView count = activity.findViewById(R.id.text_count);
        View next = activity.findViewById(R.id.button_next);
        ((EditText) activity.findViewById(R.id.text_find)).setText("ONE");
        // Matching ignores case: ONE finds three matches, highlights each with a background span
        // and selects the first, at 0.
        assertEquals("1/3", count.getText().toString());
        assertEquals(3, text.getText().getSpans(0, text.length(), BackgroundColorSpan.class).length);
        assertEquals(0, text.getSelectionStart());

        // Previous from the first match wraps to the last, at 16; next from there wraps to the
        // first, and one more next reaches 8.
        activity.findViewById(R.id.button_prev).performClick();
        assertEquals("3/3", count.getText().toString());
        assertEquals(16, text.getSelectionStart());
        next.performClick();
        assertEquals("1/3", count.getText().toString());
        next.performClick();
        assertEquals("2/3", count.getText().toString());
        assertEquals(8, text.getSelectionStart());

        ((EditText) activity.findViewById(R.id.text_find)).setText("six");
        // No match gives 0/0, disables next and removes all highlights.
        assertEquals("0/0", count.getText().toString());
        assertFalse(next.isEnabled());
        assertEquals(0, text.getText().getSpans(0, text.length(), BackgroundColorSpan.class).length);

        ((EditText) activity.findViewById(R.id.text_find)).setText("two");
        assertEquals(2, text.getText().getSpans(0, text.length(), BackgroundColorSpan.class).length);
        // Closing hides the bar, clears the two highlights for two and empties the count.
        activity.findViewById(R.id.button_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(0, text.getText().getSpans(0, text.length(), BackgroundColorSpan.class).length);
        assertEquals("", count.getText().toString());
        // Highlighting is not an edit: leaving asks nothing.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
