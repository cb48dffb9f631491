/*
 * Hosts a plain-text editor that either creates a new file in a given folder or edits an existing
 * one, chosen by the "action" argument ("create" or "edit"). onCreate resolves the action and
 * paths, from the arguments on first start or from the keys written by onSaveInstanceState on a
 * restore, and stores them in an EditViewModel shared with the activity. onCreateView builds the
 * text field, whose watcher marks the view model modified on real edits, and onActivityCreated
 * loads the file text and places the cursor. Saving goes through saveFile for a known path, or
 * through the file-name dialog and saveToPath for a new one. confirmClose asks before closing with
 * unsaved changes, and the cursor range is stored per file path on save, on view destruction and
 * on state save.
 */
package app.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.app.dialog.InputDialog;
import com.wellarix.jnotepad.db.room.entity.NoteEntity;
import com.wellarix.jnotepad.pro.R;
import com.wellarix.jnotepad.widget.view.FindInTextToolbarView;

import app.analytics.AnalyticsLogger;
import app.repository.RecentFilesRepository;
import app.viewmodel.EditViewModel;
import app.files.StringUtils;
import app.files.TextFile;
import app.settings.AppSettings;
import app.settings.IntRangePreferences;

import java.io.File;

public class EditFragment extends Fragment {

    /**
     * Menu last built by onCreateOptionsMenu; the name dialog clears it and inflates the edit menu
     * after the first save in create mode.
     */
    private Menu optionsMenu = null;
    /**
     * Host activity, type-checked in onAttach and cleared in onDetach; told the bare file name
     * after a new file is created.
     */
    private EditFragmentListener listener = null;
    /**
     * Obtained with the activity as scope, so the activity and this fragment share one instance
     * holding action, paths, modified flag and create count.
     */
    private EditViewModel editViewModel;
    private FindInTextToolbarView findToolbar = null;
    private EditText editText = null;
    /**
     * Built on first need in confirmClose and then reused; saveToPath sets it to null so its
     * message is rebuilt with the new file name.
     */
    private AlertDialog unsavedChangesDialog = null;
    /**
     * Built on the first showCreateFileDialog call and reused for every later prompt; dismissed in
     * onStop.
     */
    private InputDialog fileNameDialog = null;
    /** The finishAfter of the call that last showed the name dialog; its listener reads it. */
    private boolean finishAfterSave = false;
    /**
     * Set only on a restore in onCreate; the next afterTextChanged call consumes it and returns
     * early, so the first text change after a restore does not override the modified flag read
     * back from the saved state.
     */
    private boolean skipNextChange = false;
    /**
     * Target of saveFile; null in create mode until saveToPath succeeds, after which it points at
     * the new path.
     */
    private TextFile textFile = null;
    private FirebaseAnalytics analytics;

    /**
     * Must be implemented by the host activity, or onAttach throws ClassCastException.
     */
    public interface EditFragmentListener {
        void onFileCreated(String filename);
    }

    /**
     * Show dialog to get file name for new file
     * @param finishAfter True if finish activity after save successfully, false otherwise
     */
    private void showCreateFileDialog(boolean finishAfter) {

        // The dialog and its listener are built once and reused. The listener reads the flag of
        // the call that shows the dialog now.
        finishAfterSave = finishAfter;
        if (fileNameDialog == null) {

            InputDialog.InputListener inputListener = new InputDialog.InputListener() {
                @Override
                public void onInputConfirmed(DialogInterface dialog, String input) {

                    AppSettings settings = AppSettings.getInstance();
                    // Kept as strings because they go straight into the analytics bundle; every
                    // branch that does not save leaves success as "false".
                    String success = "false";
                    String reason = "";

                    // Do not allow empty file name
                    if (input.isEmpty()) {
                        // Each failed check shows a toast and selects the whole input but never
                        // dismisses the dialog, so the user can retype in place.
                        Toast.makeText(requireContext(), "File name can't be empty.", Toast.LENGTH_SHORT).show();
                        fileNameDialog.selectAll();
                        reason = "name_empty";

                    // Only allow hidden file if option is enabled in settings
                    } else if (input.startsWith(".") && !settings.isCreateHiddenFiles()) {
                        Toast.makeText(requireContext(), "File name cannot start with dot.", Toast.LENGTH_SHORT).show();
                        fileNameDialog.selectAll();
                        reason = "name_starts_with_dot";

                    // File name must not contain any slashes or it will treat it as folders
                    } else if (input.contains(File.separator)) {
                        Toast.makeText(requireContext(), "File name cannot contain slash.", Toast.LENGTH_SHORT).show();
                        fileNameDialog.selectAll();
                        reason = "name_contains_separator";

                    // If input has no extension and saving without extension is disabled,
                    // or input has an extension that is not supported
                    } else if ((!MainApplication.hasFileExtension(input) && !settings.isSaveWithoutExt())
                            || (MainApplication.hasFileExtension(input) && !MainApplication.isTextFileName(input))) {
                        // An unsupported extension only changes the title and text, with no toast;
                        // a missing extension also points the user to the setting.
                        if (MainApplication.hasFileExtension(input)) {
                            reason = "ext_not_supported";
                        } else {
                            Toast.makeText(requireContext(), "To save without file extension, go to settings.", Toast.LENGTH_SHORT).show();
                            reason = "ext_missing";
                        }

                        // Append .txt extension
                        String newName = input + ".txt";
                        fileNameDialog.setTitle("Confirm File Name");
                        fileNameDialog.setText(newName);
                        fileNameDialog.selectAll();

                    // Otherwise, input is valid, save to file
                    } else {
                        // Joined onto the view model's parent path with the platform separator;
                        // the separator check above keeps the name a single path segment.
                        File file = new File(editViewModel.getParentPath() + File.separator + input);

                        // Existing files are never overwritten from this dialog; the name is
                        // rejected instead.
                        if (file.exists()) {
                            Toast.makeText(requireContext(), "File name already exists.", Toast.LENGTH_SHORT).show();
                            fileNameDialog.selectAll();
                            reason = "name_exists";
                        } else {
                            String filepath = file.getAbsolutePath();
                            // saveToPath already updates textFile, the modified flag and the view
                            // model; the dialog is dismissed only when it returns true.
                            if (saveToPath(filepath)) {
                                dialog.dismiss();

                                // After saving to file, set view model
                                editViewModel.setFile(file);

                                listener.onFileCreated(input);

                                // Only the first save of a new file swaps the menu; after
                                // setAction("edit") the fragment behaves as an editor of the saved
                                // file.
                                if ("create".equals(editViewModel.getAction())) {
                                    optionsMenu.clear();
                                    getActivity().getMenuInflater().inflate(R.menu.menu_edit_file, optionsMenu);
                                }
                                editViewModel.setAction("edit");
                                // Holds the finishAfter of the call that showed the dialog: true
                                // from Save and Close or from Save in the unsaved-changes prompt,
                                // false from Save As.
                                if (finishAfterSave) {
                                    getActivity().finish();
                                }
                                success = "true";
                                reason = "success";
                            } else {
                                Toast.makeText(requireContext(), "Failed to create file.", Toast.LENGTH_SHORT).show();
                                reason = "create_failed";
                            }
                        }
                    }

                    // One create_file event is logged per confirm press, success or not, with the
                    // reason chosen above.
                    Bundle params = new Bundle();
                    params.putString("success", success);
                    params.putString("reason", reason);
                    analytics.logEvent("create_file", params);

                    // An extra editor_close event is logged only when this save also closes the
                    // editor.
                    if (finishAfterSave && "true".equals(success)) {
                        params = new Bundle();
                        params.putString("close_mode", "create_file_and_close");
                        analytics.logEvent("editor_close", params);
                    }
                }
            };
            // Created once per fragment instance; later calls only reset the title and show it
            // again.
            fileNameDialog = new InputDialog(requireContext(), inputListener);
            fileNameDialog.setHint("Enter file name");
        }

        // Resets the title the extension branch may have changed to "Confirm File Name".
        fileNameDialog.setTitle("Create New File");
        fileNameDialog.show();
    }

    /**
     * Records the current file in the recent-files store only when it is not hidden and lies under
     * the primary external storage folder; otherwise nothing is saved. Example: with primary path
     * /storage/emulated/0 and file /storage/emulated/0/docs/a.txt, the stored sub-path is
     * /docs/a.txt, keeping the leading separator, with volume tag "primary".
     */
    private void addToRecents() {
        String filepath = editViewModel.getAbsolutePath();
        if (filepath != null) {
            File file = new File(filepath);
            if (!file.isHidden()) {
                filepath = file.getAbsolutePath();
                String primaryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                if (filepath.startsWith(primaryPath)) {
                    String subfilepath = filepath.substring(primaryPath.length());
                    NoteEntity note = new NoteEntity(filepath, "primary", 0, primaryPath, subfilepath);
                    RecentFilesRepository repository = new RecentFilesRepository(getActivity().getApplication());
                    repository.saveNote(note);
                }
            }
        }
    }

    /**
     * Packs the arguments onCreate reads on first start; "create" needs dirpath and "edit" needs
     * filepath, and a missing one closes the activity.
     */
    public static EditFragment newInstance(String action, String dirpath, String filepath) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("dirpath", dirpath);
        bundle.putString("filepath", filepath);
        EditFragment fragment = new EditFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time, so the later listener call after a file is created cannot hit a
        // wrong type.
        if (!(context instanceof EditFragmentListener)) {
            throw new ClassCastException(context.toString() + " must implement EditFragment.EditFragmentListener");
        }
        listener = (EditFragmentListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        analytics = FirebaseAnalytics.getInstance(requireContext());

        // Get view model
        editViewModel = ViewModelProviders.of(getActivity()).get(EditViewModel.class);

        String action;
        String dirpath;
        String filepath;

        // Editor activity is not restored
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            action = args.getString("action");
            dirpath = args.getString("dirpath");
            filepath = args.getString("filepath");

            Bundle params = new Bundle();
            params.putString("open_mode", editViewModel.getAction());
            analytics.logEvent("editor_open", params);
        } else {
            // On a restore the keys written by onSaveInstanceState are read instead of the
            // arguments, so the state is rebuilt even when the view model is new, as after the
            // process was killed.
            action = savedInstanceState.getString("vmAction");
            dirpath = savedInstanceState.getString("vmDirpath");
            filepath = savedInstanceState.getString("vmFilepath");
            editViewModel.setModified(savedInstanceState.getBoolean("vmHasChanges"));
            // Restored before the increment below, so the count spans restores: a saved 2 becomes
            // 3 here.
            editViewModel.setCreateCount(savedInstanceState.getInt("vmFragmentOnCreateCount"));
            skipNextChange = true;
        }
        editViewModel.incrementCreateCount();

        // Throws rather than closing the activity, unlike the missing-path cases below.
        if (action == null || action.isEmpty()) {
            throw new IllegalArgumentException("Action is empty.");
        }

        // Save action to view model before next steps
        editViewModel.setAction(action);

        File file = null;

        // Each failing case shows a toast, finishes the activity and returns before the crash-log
        // entry at the end.
        switch (action) {
            case "create":
                if (StringUtils.isNullOrEmpty(dirpath)) {
                    Toast.makeText(requireContext(), "Folder is not specified.", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }
                editViewModel.setParentPath(dirpath);
                // No backing file yet; saving in this mode goes through the name dialog and
                // saveToPath, which sets textFile.
                textFile = null;
                break;

            case "edit":
                if (StringUtils.isNullOrEmpty(filepath)) {
                    Toast.makeText(requireContext(), getString(R.string.no_selected_file), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }

                file = new File(filepath);

                if (!file.exists()) {
                    Toast.makeText(requireContext(), "File " + file.getName() + " does not exist.", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    return;
                }

                editViewModel.setFile(file);
                textFile = new TextFile(filepath);
                break;

            default:
                throw new IllegalArgumentException("Invalid action \"" + action + "\".");
        }

        // Writes the action, file and create count to the crash log as a debug entry.
        String details = AnalyticsLogger.logFileDetails(action, file, editViewModel.getCreateCount());
        Crashlytics.log(Log.DEBUG, "fragment.EditFragment", details);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view already attached instead of inflating a second copy.
        if (getView() != null) {
            return getView();
        }

        View view = inflater.inflate(R.layout.fragment_edit, container, false);

        findToolbar = view.findViewById(R.id.toolbar_find);

        editText = view.findViewById(R.id.text_content);

        // Marks the document modified on real edits only. lastText starts empty, so loading a file
        // in onActivityCreated also sets the flag, which is why that method clears it right after
        // setText.
        editText.addTextChangedListener(new TextWatcher() {
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (skipNextChange) {
                    skipNextChange = false;
                    return;
                }

                // Strips every parcelable span, such as styling carried in by a paste, on each
                // change so the text stays plain.
                removeSpans(editable);

                String newText = editable.toString();
                // Changes that leave the string equal to the last seen text do not set the
                // modified flag.
                if (!newText.equals(lastText)) {
                    editViewModel.setModified(true);
                    lastText = newText;
                }
            }
        });

        editText.requestFocus();

        // The find toolbar searches this field; its visibility comes back from the key written in
        // onSaveInstanceState.
        findToolbar.setTargetView(editText);
        if (savedInstanceState != null) {
            findToolbar.setVisibility(savedInstanceState.getInt("mToolbarFindVisibility"));
        }
        return view;
    }

    /**
     * Writes the editor text to a new TextFile at filepath and, only if a regular file exists
     * there afterwards, adopts that path as the current file, clears the modified flag, stores the
     * cursor range and adds the file to recents. Returns false when the write throws a
     * RuntimeException, shown in an alert, or when no regular file is found after writing, which
     * shows no message.
     */
    public boolean saveToPath(String filepath) {
        // A null or empty path throws instead of returning false.
        if (filepath == null || filepath.isEmpty()) {
            throw new IllegalArgumentException("No filepath specified.");
        }

        final File file = new File(filepath);
        String fileName = file.getName();

        final TextFile toFile = new TextFile(filepath);
        try {
            toFile.writeText(editText.getText().toString());

            if (file.exists() && file.isFile()) {
                // Get updated file and set in view model
                editViewModel.setFile(file);
                editViewModel.setModified(false);

                // Reset existing text file to new text file for future saving with new filepath
                textFile = toFile;

                // Rebuild the unsaved-changes dialog with the new file name
                unsavedChangesDialog = null;
                Toast.makeText(getActivity(), "Saved to " + fileName + ".", Toast.LENGTH_SHORT).show();

                // Stored per path so onActivityCreated can place the cursor when this file is next
                // opened.
                int selectionStart = editText.getSelectionStart();
                int selectionEnd = editText.getSelectionEnd();
                IntRangePreferences.getInstance(getActivity()).setIntRange(filepath, selectionStart, selectionEnd);

                // Add to Recent Notes
                addToRecents();

                return true;
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught; the alert shows the exception message unchanged.
            Crashlytics.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
            Crashlytics.logException(e);

            new AlertDialog.Builder(getActivity())
                    .setMessage(e.getMessage())
                    .show();

            return false;
        }

        return false;
    }

    /**
     * Overwrites the current file with the editor text. When textFile is null it falls back to the
     * view model path and throws IllegalStateException if that is also missing. Returns false only
     * when the write throws a RuntimeException.
     */
    public boolean saveFile() {
        String filepath;

        if (textFile == null) {
            filepath = editViewModel.getAbsolutePath();
            if (filepath == null || filepath.isEmpty()) {
                throw new IllegalStateException("No filepath to save to.");
            }

            textFile = new TextFile(filepath);
        }

        try {
            textFile.writeText(editText.getText().toString());
            editViewModel.setModified(false);

            // Unlike saveToPath, this does not touch the recents list or the view model's file.
            String fileName = editViewModel.getName();
            Toast.makeText(getActivity(), "Saved to " + fileName + ".", Toast.LENGTH_SHORT).show();

            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            IntRangePreferences.getInstance(getActivity()).setIntRange(editViewModel.getAbsolutePath(), selectionStart, selectionEnd);

            return true;
        } catch (RuntimeException e) {
            Crashlytics.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
            Crashlytics.logException(e);

            new AlertDialog.Builder(getActivity())
                    .setMessage(e.getMessage())
                    .show();

            return false;
        }
    }

    /**
     * Finishes the activity only after a successful save; on failure the editor stays open with
     * the alert from saveFile.
     */
    public boolean saveAndClose() {
        if (saveFile()) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * Returns true when the caller may close at once because nothing is modified. Otherwise it
     * shows the Save / Don't Save / Cancel prompt and returns false; the prompt's buttons then
     * finish the activity themselves.
     */
    public boolean confirmClose() {
        if (!editViewModel.isModified()) {
            Bundle params = new Bundle();
            params.putString("close_mode", "no_unsaved_changes");
            analytics.logEvent("editor_close", params);

            return true;
        } else {
            if (unsavedChangesDialog == null) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: // Save
                                Bundle params;
                                // A new file has no path yet, so Save opens the name dialog with
                                // finishAfter true and closing happens in its listener after a
                                // successful save.
                                if ("create".equals(editViewModel.getAction())) {
                                    showCreateFileDialog(true);
                                } else if (saveAndClose()) {
                                    params = new Bundle();
                                    params.putString("close_mode", "save_and_close");
                                    analytics.logEvent("editor_close", params);
                                }
                                break;

                            case DialogInterface.BUTTON_NEGATIVE: // Discard
                                params = new Bundle();
                                params.putString("close_mode", "close_without_saving");
                                analytics.logEvent("editor_close", params);

                                getActivity().finish();
                                break;

                            // Cancel, the neutral button, only dismisses and leaves the editor
                            // open.
                            default:
                                break;
                        }
                    }
                };

                // The file name is fixed into the message when built, which is why saveToPath
                // nulls this field after a rename.
                unsavedChangesDialog = new AlertDialog.Builder(requireContext())
                        .setMessage("Save changes to " + editViewModel.getName() + "?")
                        .setPositiveButton("Save", onClickListener)
                        .setNegativeButton("Don't Save", onClickListener)
                        .setNeutralButton("Cancel", onClickListener)
                        .create();
            }

            unsavedChangesDialog.show();
        }

        return false;
    }

    /**
     * Dismisses both cached dialogs; they stay cached and are shown again on the next request.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (unsavedChangesDialog != null) {
            unsavedChangesDialog.dismiss();
        }
        if (fileNameDialog != null) {
            fileNameDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;

        AnalyticsLogger.clearLastOpenFile();
    }

    /**
     * Stores the cursor range before the view goes away; with no path in the view model nothing is
     * stored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        String filepath = editViewModel.getAbsolutePath();
        if (filepath != null) {
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            IntRangePreferences.getInstance(getActivity()).setIntRange(filepath, selectionStart, selectionEnd);
        }
    }

    /**
     * Picks the menu by action; a missing action leaves optionsMenu unchanged, and an unknown one
     * inflates nothing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        String action = editViewModel.getAction();
        if (action != null && !action.isEmpty()) {
            switch (action) {
                case "create":
                    inflater.inflate(R.menu.menu_create_file, menu);
                    break;

                case "edit":
                    inflater.inflate(R.menu.menu_edit_file, menu);
                    break;
            }

            // Kept so the name dialog can swap the menu after the first save.
            optionsMenu = menu;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_find:
                findToolbar.show();
                return true;
            case R.id.action_save:
                saveFile();
                return true;
            case R.id.action_save_as:
                // Save As never closes the editor.
                showCreateFileDialog(false);
                return true;
            case R.id.action_save_and_close:
                // Same split as the unsaved-changes prompt: a file without a path goes through the
                // name dialog first.
                if ("create".equals(editViewModel.getAction())) {
                    showCreateFileDialog(true);
                } else {
                    saveAndClose();
                }
                return true;
            // Closes with no prompt and no analytics event.
            case R.id.action_close_without_saving:
                getActivity().finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the file only on first start; on a restore the field keeps the text brought back by
     * the framework and the modified flag comes from the saved state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState == null) {
            if (textFile != null) {
                // Opening a file counts as using it, so it enters recents before its text is read.
                addToRecents();
                try {
                    final String text = textFile.readText();
                    editText.setText(text);
                    // setText fired the text watcher and set the flag; clearing it here makes the
                    // freshly loaded file count as unchanged.
                    editViewModel.setModified(false);

                    IntRangePreferences prefs = IntRangePreferences.getInstance(getActivity());
                    String filepath = editViewModel.getAbsolutePath();
                    // Only the start of the stored range is used; -1 in the first slot skips
                    // cursor placement.
                    int[] selection = prefs.getIntRange(filepath);
                    if (selection[0] != -1) {
                        // The file may have shrunk since the range was saved, so the start is
                        // clamped. Example: a stored 500 with a 120-character text puts the cursor
                        // at 120.
                        if (selection[0] > text.length()) {
                            selection[0] = text.length();
                        }
                        editText.setSelection(selection[0]);
                    }

                } catch (OutOfMemoryError | RuntimeException e) {
                    // OutOfMemoryError is caught as well, so a file too large to load shows a
                    // fixed message instead of the raw error, and the editor closes.
                    Crashlytics.log(Log.ERROR, "fragment.EditFragment", e.getMessage());
                    Crashlytics.logException(e);

                    final String message = e instanceof OutOfMemoryError ? "Out of memory, file size is too large" : e.getMessage();
                    FragmentActivity activity = getActivity();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView to restore the find toolbar's visibility.
        outState.putInt("mToolbarFindVisibility", findToolbar.getVisibility());

        // Mirrors the keys read back in onCreate(), which is where a restore picks them up.
        outState.putString("vmAction", editViewModel.getAction());
        outState.putString("vmDirpath", editViewModel.getParentPath());
        outState.putString("vmFilepath", editViewModel.getAbsolutePath());
        outState.putString("vmFilename", editViewModel.getName());
        outState.putBoolean("vmHasChanges", editViewModel.isModified());
        outState.putInt("vmFragmentOnCreateCount", editViewModel.getCreateCount());

        // Also stores the cursor range, as on save and on view destruction.
        String filepath = editViewModel.getAbsolutePath();
        if (filepath != null) {
            int selectionStart = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            IntRangePreferences.getInstance(getActivity()).setIntRange(filepath, selectionStart, selectionEnd);
        }

        Crashlytics.log(Log.DEBUG, "fragment.EditFragment", "onSaveInstanceState(outState) called");
    }

    /**
     * Removes every ParcelableSpan over the whole text; with none found the loop is skipped.
     */
    private void removeSpans(Editable editable) {

        ParcelableSpan[] spans = editable.getSpans(0, editable.length(), ParcelableSpan.class);
        if (spans.length != 0) {
            for (ParcelableSpan parcelableSpan : spans) {
                editable.removeSpan(parcelableSpan);
            }
        }
    }
}
