/*
 * Tests ViewActivity, which displays a file named by a file or content URI, refuses unsupported
 * types and missing files, offers editing only for writable files, and has a find bar. open starts
 * it with a VIEW intent, and content and hasEditItem read the text view and the toolbar menu. For
 * content URIs, FilesProvider answers metadata queries while the bytes are registered with the
 * shadow resolver. current checks the highlight spans that the find bar places on the text.
 */
package com.wellarix.jnotepad.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.wellarix.jnotepad.AppTest;
import com.wellarix.jnotepad.pro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ViewActivityTest extends AppTest {

    /**
     * Must match both the authority passed to setupContentProvider and the URI built in
     * showsContentUriThatCannotBeEdited.
     */
    private static final String AUTHORITY = "com.wellarix.jnotepad.test.files";

    /**
     * Describes files of the external storage root by name, with the columns the viewer reads:
     * those asked for, or all of them for a null projection.
     * The bytes are registered with the resolver instead: closing a provider's file descriptor
     * needs java.io opened to reflection on this JDK.
     */
    public static class FilesProvider extends ContentProvider {
        /**
         * Resolves the last path segment against the external storage root. Nothing is written
         * there for shared.md, so length() returns 0 and the path names no file.
         */
        private static File file(Uri uri) {
            return new File(Environment.getExternalStorageDirectory(), uri.getLastPathSegment());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Uses the requested columns, or all three when the projection is null; add skips any
            // column name that the cursor does not have.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{OpenableColumns.DISPLAY_NAME, "_data", OpenableColumns.SIZE});
            cursor.newRow().add(OpenableColumns.DISPLAY_NAME, file(uri).getName())
                    .add("_data", file(uri).getPath()).add(OpenableColumns.SIZE, file(uri).length());
            return cursor;
        }

        /**
         * Returns true so the provider counts as successfully created.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static ViewActivity open(Uri uri, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    private static String content(ViewActivity view) {
        return ((TextView) view.findViewById(R.id.text_content)).getText().toString();
    }

    private static boolean hasEditItem(ViewActivity view) {
        return ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit) != null;
    }

    @Test
    public void showsFileUriAndEditsIt() {
        // The file sits in a subfolder, yet the title shows only its name.
        File file = write(new File(storage, "Documents/notes.txt"), "first line\nsecond line");
        ViewActivity view = open(Uri.fromFile(file), "text/plain");

        waitFor(() -> content(view).equals("first line\nsecond line"));
        assertEquals("notes.txt", view.getTitle().toString());
        // A dialog exists but is dismissed once loading ends; the refused files in
        // refusesNonTextAndMissingFiles leave no dialog at all.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hasEditItem(view));

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        Intent edit = nextStarted(view);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The path travels as a string extra keyed by the canonical class name plus
        // ".extra.FILEPATH".
        assertEquals(file.getAbsolutePath(),
                edit.getStringExtra(EditActivity.class.getCanonicalName() + ".extra.FILEPATH"));
    }

    @Test
    public void showsContentUriThatCannotBeEdited() {
        String text = "# Shared\nfrom a provider";
        Robolectric.setupContentProvider(FilesProvider.class, AUTHORITY);
        Uri uri = Uri.parse("content://" + AUTHORITY + "/shared.md");
        Shadows.shadowOf(app.getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(text.getBytes()));

        // A null type leaves the viewer to judge the file from what the provider reports.
        ViewActivity view = open(uri, null);

        waitFor(() -> content(view).equals(text));
        assertEquals("shared.md", view.getTitle().toString());
        // The provider's _data path names no file on disk, so it is not writable.
        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertNull(Shadows.shadowOf(view).getNextStartedActivity());
        assertEquals("This file can't be edited.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesNonTextAndMissingFiles() {
        File text = write(new File(storage, "notes.txt"), "text");
        // The declared MIME type wins over the .txt name: the file is refused, the edit item is
        // absent, and selecting edit starts nothing.
        ViewActivity image = open(Uri.fromFile(text), "image/png");
        assertEquals(app.getString(R.string.oops_file_type_not_supported), content(image));
        assertFalse(hasEditItem(image));
        image.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        assertNull(Shadows.shadowOf(image).getNextStartedActivity());

        // With no type given, the .png extension alone causes the refusal, with a different
        // message.
        ViewActivity png = open(Uri.fromFile(write(new File(storage, "photo.png"), "x")), null);
        assertEquals(app.getString(R.string.oops_file_ext_not_supported), content(png));
        assertNull(ShadowDialog.getLatestDialog()); // neither refused file was loaded

        // A name without an extension is accepted.
        ViewActivity readme = open(Uri.fromFile(write(new File(storage, "README"), "read me")), "text/plain");
        waitFor(() -> content(readme).equals("read me"));

        // A missing file finishes the activity immediately and shows its name in a toast.
        ViewActivity missing = open(Uri.fromFile(new File(storage, "gone.txt")), null);
        assertTrue(missing.isFinishing());
        assertEquals("File gone.txt does not exist.", ShadowToast.getTextOfLatestToast());
    }

    /** Start of the match drawn as current (orange), or -1; fails unless each match has a span. */
    private static int current(TextView target, int matches) {
        Spanned text = (Spanned) target.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        assertEquals(matches, spans.length);
        int start = -1;
        for (BackgroundColorSpan span : spans) {
            if (span.getBackgroundColor() == Color.parseColor("#FF8000")) {
                assertEquals(-1, start);
                start = text.getSpanStart(span);
            } else {
                assertEquals(Color.YELLOW, span.getBackgroundColor());
            }
        }
        return start;
    }

    @Test
    public void findInTextCountsStepsRoundAndCloses() {
        String body = "One fish, two fish. Red fish.";
        ViewActivity view = open(Uri.fromFile(write(new File(storage, "fish.txt"), body)), null);
        waitFor(() -> content(view).equals(body));
        View bar = view.findViewById(R.id.toolbar_find);
        TextView target = view.findViewById(R.id.text_content);
        EditText input = bar.findViewById(R.id.text_find);
        TextView count = bar.findViewById(R.id.text_count);
        View next = bar.findViewById(R.id.button_next);
        View prev = bar.findViewById(R.id.button_prev);
        // Next is disabled before any search text is entered.
        assertFalse(next.isEnabled());

        view.onOptionsItemSelected(new RoboMenuItem(R.id.action_find));
        assertEquals(View.VISIBLE, bar.getVisibility());
        InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is shown after a delay, so it is polled.
        waitFor(() -> Shadows.shadowOf(imm).isSoftInputVisible());

        // In "One fish, two fish. Red fish." the matches start at 4, 14 and 24, and the first
        // match becomes current.
        input.setText("FISH"); // any case
        assertEquals("1/3", count.getText().toString());
        assertEquals(4, current(target, 3));
        assertTrue(next.isEnabled() && prev.isEnabled());
        next.performClick();
        assertEquals("2/3", count.getText().toString());
        assertEquals(14, current(target, 3));
        next.performClick();
        // From match 2, two steps reach 3 and then wrap to 1; prev from 1 wraps back to 3.
        next.performClick();
        assertEquals("1/3", count.getText().toString());
        prev.performClick();
        assertEquals("3/3", count.getText().toString());
        assertEquals(24, current(target, 3));

        // The dot matches only a dot, so "fish." matches at 14 and 24 but not "fish," at 4; the
        // selection stays on 24, which is now the second of two matches.
        input.setText("fish."); // literal, not a pattern
        assertEquals("2/2", count.getText().toString()); // stays near the match selected before
        input.setText("cat");
        assertEquals("0/0", count.getText().toString());
        // No matches leaves no spans, a 0/0 count and disabled buttons.
        assertEquals(-1, current(target, 0));
        assertFalse(next.isEnabled());

        input.setText("fish");
        // Closing with a live query clears the count and the highlights and leaves the text
        // unchanged.
        bar.findViewById(R.id.button_close).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", count.getText().toString());
        assertEquals(-1, current(target, 0));
        assertEquals(body, content(view));
    }
}
