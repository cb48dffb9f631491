package app.browse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import app.ui.drawer.NavDrawerFragment;
import app.viewmodel.BrowseViewModel;
import app.files.FileUtils;
import app.model.FileItem;
import app.settings.AppPreferences;
import app.settings.AppSettings;
import app.view.list.FileListAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.activity.EditActivity;
import com.wellarix.jnotepad.app.MainApplication;
import com.wellarix.jnotepad.app.dialog.ChoiceDialog;
import com.wellarix.jnotepad.app.dialog.InputDialog;
import com.wellarix.jnotepad.app.dialog.ListDialog;
import com.wellarix.jnotepad.app.dialog.WhatsNewDialog;
import com.wellarix.jnotepad.app.sort.FileSorter;
import com.wellarix.jnotepad.pro.R;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Browses folders below external storage. Navigation never goes above externalRoot, and the path
 * label shows paths relative to it.
 */
public class BrowseFragment extends NavDrawerFragment {

    // --- FIELDS ---

    private TextView pathText = null;
    private ListView fileList = null;
    private ListDialog createDialog = null;
    private InputDialog folderDialog = null;
    private ChoiceDialog sortDialog = null;
    private WhatsNewDialog whatsNewDialog = null;
    private FileActions fileActions = null;

    private BrowseViewModel viewModel;

    private FirebaseAnalytics analytics;

    private final String externalRoot; // "/mnt/sdcard", "/storage/emulated/0" etc

    // default sort mode
    private int savedSortMode = -1;
    // current sort mode of current folder
    private int sortMode = -1;
    /**
     * Recomputed only when sortMode changes. listItems sorts with it, so it must be set before the
     * first sort.
     */
    private Comparator<File> comparator = null;

    // --- INNER CLASSES ---

    @SuppressWarnings("FieldCanBeLocal")
    private class FileActions {
        private final File file;
        private final String typeLabel;
        private final String typeName;
        private final boolean isFile;
        private final boolean isFolder;

        private InputDialog renameDialog;
        private AlertDialog deleteDialog;

        /**
         * The file type is captured once, at construction. If the path later turns from a file
         * into a folder, or the reverse, the labels become stale.
         */
        public FileActions(File file) {
            this.file = file;

            if (file.isDirectory()) {
                typeLabel = "Folder";
                typeName = "folder";
                isFolder = true;
            }
            else {
                typeLabel = "File";
                typeName = "file";
                isFolder = false;
            }

            isFile = !isFolder;

            renameDialog = null;
        }

        /**
         * Analytics receives "true" or "false" as strings rather than booleans, matching the
         * rename and create events.
         */
        private void deleteFile() {
            String itemDeleted;
            if (FileUtils.delete(file)) {
                Toast
                    .makeText(requireContext(), typeLabel + " " + file.getName() + " has been deleted.", Toast.LENGTH_SHORT)
                    .show();
                itemDeleted = "true";
            }
            else {
                new AlertDialog.Builder(requireContext())
                        .setMessage("Failed to delete the " + typeName + ".")
                        .show();
                itemDeleted = "false";
            }
            final Bundle bundle = new Bundle();
            bundle.putString("item_type", typeName);
            bundle.putString("success", itemDeleted);
            analytics.logEvent("delete_file", bundle);
        }

        public void confirmDelete() {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss(); // to be safe, dismiss first even if are using auto-dismiss

                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            deleteFile();
                            refreshList();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE: break;
                    }
                }
            };

            String deleteMessage = "Delete this file?";
            if (file.isDirectory()) {
                // list() returns null when the folder cannot be read; its contents are then unknown.
                String[] names = file.list();
                deleteMessage = names != null && names.length == 0 ? "Delete this folder?"
                                       : "Delete this folder and its contents?";
            }

            deleteDialog = new AlertDialog.Builder(requireContext())
                    .setTitle(file.getName())
                    .setMessage(deleteMessage)
                    .setPositiveButton("Delete", listener)
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        public void showRenameDialog() {
            // Each call builds a new dialog and replaces the previous one, so dismissDialogs
            // reaches only the latest.
            renameDialog = new InputDialog(requireContext(), new InputDialog.InputListener() {
                @Override
                public void onInputConfirmed(DialogInterface dialog, String input) {
                    boolean dismiss = true;
                    String itemRenamed = "false";
                    String itemFailure = "";
                    AppSettings as = AppSettings.getInstance();

            /* Rules:
             *   1. Name cannot be empty.
             *   2. Name cannot start with dot (if settings create-hidden-files is disabled).
             *   3. Name cannot contain slash since it is not allowed in file name in Linux.
             *   For files:
             *   4. If name has no file extension, show confirmation dialog for saving with ".txt" extension (if settings save-without-ext is disabled).
             *   5. If the file extension is not supported, show confirmation dialog to replace it with ".txt" (just like saving the old file).
             *   6. If the file with the same name already exists, show error message and do not rename.
             */
                    if (input.isEmpty()) {
                        // Each rejected input keeps the dialog open and selects the text so that
                        // the user can retype.
                        dismiss = false;
                        Toast.makeText(requireContext(), typeLabel + " name cannot be empty.", Toast.LENGTH_SHORT).show();
                        renameDialog.selectAll();
                        itemFailure = "name_empty";
                    }
                    else if (input.startsWith(".") && !as.isCreateHiddenFiles()) {
                        dismiss = false;
                        Toast.makeText(requireContext(), typeLabel + " name cannot start with dot.", Toast.LENGTH_SHORT).show();
                        renameDialog.selectAll();
                        itemFailure = "name_starts_with_dot";
                    }
                    else if (input.contains(File.separator)) {
                        dismiss = false;
                        Toast.makeText(requireContext(), typeLabel + " name cannot contain slash.", Toast.LENGTH_SHORT).show();
                        renameDialog.selectAll();
                        itemFailure = "name_contains_separator";
                    }
                    else if (isFile) {
                        // only check file extension for files
                        boolean hasFileExt = MainApplication.hasFileExtension(input);
                        // The dialog stays open with ".txt" appended. Confirming again submits the
                        // new name, which then passes the extension check.
                        if ((!hasFileExt && !as.isSaveWithoutExt()) || (hasFileExt && !MainApplication.isTextFileName(input))) {
                            dismiss = false;
                            if (hasFileExt) {
                                itemFailure = "ext_not_supported";
                            }
                            else {
                                // file extension is missing
                                Toast.makeText(requireContext(), "To save without file extension, go to settings.", Toast.LENGTH_SHORT).show();
                                itemFailure = "ext_missing";
                            }
                            // Appending rather than replacing yields "notes.md.txt" for an
                            // unsupported "notes.md".
                            input += ".txt";
                            renameDialog.setTitle("Confirm File Name");
                            renameDialog.setText(input);
                            renameDialog.selectAll();
                        }
                    }

                    if (dismiss) {
                        File newName = new File(file.getParent() + File.separator + input);
                        // note: can rename "untitled.txt" to "Untitled.txt", unless another entry of
                        // the folder already has that exact name (case-sensitive file system)
                        if (newName.exists() && (!newName.getAbsolutePath().toLowerCase().equals(file.getAbsolutePath().toLowerCase())
                                || !input.equals(file.getName()) && Arrays.asList(file.getParentFile().list()).contains(input))) {
                            String sameName = newName.isDirectory() ? "Folder" : "File";
                            Toast.makeText(requireContext(), sameName + " with the same name already exists.", Toast.LENGTH_SHORT).show();
                            renameDialog.selectAll();
                            itemRenamed = "false";
                            itemFailure = "name_exists";
                        }
                        else {
                            // The dialog closes only on success. On failure it stays open for
                            // another attempt.
                            if (file.renameTo(newName)) {
                                dialog.dismiss();
                                // notify changes only if renamed successfully
                                refreshList();
                                itemRenamed = "true";
                                itemFailure = "success";
                            }
                            else {
                                Toast.makeText(requireContext(), "Failed to rename.", Toast.LENGTH_SHORT).show();
                                itemFailure = "rename_failed";
                            }
                        }
                    }
                    // The event is logged on every confirm, including rejected inputs, so one
                    // rename can produce several events.
                    final Bundle bundle = new Bundle();
                    bundle.putString("item_type", typeName);
                    bundle.putString("success", itemRenamed);
                    bundle.putString("reason", itemFailure);
                    analytics.logEvent("rename_file", bundle);
                }
            });

            renameDialog.setTitle("Rename " + typeLabel);
            renameDialog.setText(file.getName());
            renameDialog.setHint("Enter " + typeName + " name");

            // With a translucent window the dialog sits near the top, offset by twice the action
            // bar height. The offset falls back to 56dp when neither source gives a height.
            if (getResources().getBoolean(R.bool.window_translucent)) {
                renameDialog.setGravity(Gravity.TOP);
                int actionBarHeight;
                TypedValue tv = new TypedValue();
                if (requireContext().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                } else {
                    try {
                        actionBarHeight = ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight();
                    }
                    catch (RuntimeException e) {
                        actionBarHeight = dpToPx(56); // default actionbar height
                    }
                }
                renameDialog.setYOffset(actionBarHeight * 2);
            }
            renameDialog.show();
        }

        public void dismissDialogs() {
            // lazy initialization, so not necessarily created
            if (deleteDialog != null) deleteDialog.dismiss();
            if (renameDialog != null) renameDialog.dismiss();
        }
    }

    // --- METHDOS ---

    {
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private void setSortMode(int sortMode) {
        if (sortMode != this.sortMode) {
            this.sortMode = sortMode;
            this.comparator = FileSorter.getComparator(this.sortMode);
            viewModel.setSortMode(viewModel.getCurrentDir(), this.sortMode);
            refreshList();
        }
    }

    /**
     * @param sortMode If lower or equal to 0, load saved default sort mode.
     */
    private void applySortMode(int sortMode) {
        if (sortMode <= 0) {
            sortMode = savedSortMode;
        }
        if (sortMode != this.sortMode) {
            this.sortMode = sortMode;
            this.comparator = FileSorter.getComparator(this.sortMode);
        }
    }

    /**
     * Shows input dialog for name of folder to be created in the current directory.
     * The dialog is lazy instantiated, so may not necessarily be created the first time this
     * method is called.
     */
    private void showCreateFolderDialog() {

        // The dialog is built once and reused. Its listener reads the current directory at confirm
        // time, not at creation.
        if (folderDialog == null) { // lazy initialization
            folderDialog = new InputDialog(requireContext(), new InputDialog.InputListener() {
                @Override
                public void onInputConfirmed(DialogInterface dialog, String input) {
                    // Unlike rename, a dot prefix is always rejected here, whatever the
                    // hidden-files setting says.
                    boolean dismiss = true;
                    String folderCreated = "false";
                    String folderFailure = "";
                    /*
                     * Rules:
                     *   1. Name cannot be empty.
                     *   2. Name cannot start with dot.
                     *   3. Name cannot contain slash since it is not allowed in file name in Linux.
                     *   4. Folder with the same name cannot already exist.
                     */

                    if (input.isEmpty()) {
                        folderFailure = "name_empty";
                        dismiss = false;
                        Toast.makeText(requireContext(), "Folder name cannot be empty.", Toast.LENGTH_SHORT).show();
                        folderDialog.selectAll();
                    }
                    else if (input.startsWith(".")) {
                        folderFailure = "name_starts_with_dot";
                        dismiss = false;
                        Toast.makeText(requireContext(), "Folder name cannot start with dot.", Toast.LENGTH_SHORT).show();
                        folderDialog.selectAll();
                    }
                    else if (input.contains(File.separator)) {
                        folderFailure = "name_contains_separator";
                        dismiss = false;
                        Toast.makeText(requireContext(), "Folder name cannot contain slash.", Toast.LENGTH_SHORT).show();
                        folderDialog.selectAll();
                    }

                    // This runs even after a validation failure. The dismiss checks below keep an
                    // invalid name from being created.
                    String cwd = viewModel.getCurrentDir(); // current working directory
                    File newFile = new File(cwd + File.separator + input);
                    if (dismiss && newFile.exists()) {
                        folderFailure = "name_exists";
                        dismiss = false;
                        Toast.makeText(requireContext(), "Folder already exists.", Toast.LENGTH_SHORT).show();
                        folderDialog.selectAll();
                    }

                    // creation counts as failed only if the folder does not exist afterwards
                    if (dismiss && !newFile.mkdir() && !newFile.isDirectory()) {
                        folderFailure = "create_failed";
                        dismiss = false;
                        Toast.makeText(requireContext(), "Failed to create folder.", Toast.LENGTH_SHORT).show();
                    }

                    if (dismiss) {
                        dialog.dismiss();
                        // navigateTo creates a new adapter, so the list is rebuilt and does not
                        // reuse the old one.
                        navigateTo(cwd); // reload from current directory
                        folderCreated = "true";
                        folderFailure = "success";
                    }
                    // log to analytics
                    final Bundle bundle = new Bundle();
                    bundle.putString("success", folderCreated);
                    bundle.putString("reason", folderFailure);
                    analytics.logEvent("create_folder", bundle);
                }
            });

            folderDialog.setTitle("Create New Folder");
            folderDialog.setHint("Enter folder name");

            if (getResources().getBoolean(R.bool.window_translucent)) {
                try {
                    folderDialog.setGravity(Gravity.TOP);
                    // If the action bar height cannot be read, the whole offset is skipped and the
                    // dialog keeps its default gravity.
                    int fakeActionBarHeight = ((AppCompatActivity) getActivity()).getSupportActionBar().getHeight() * 2;
                    folderDialog.setYOffset(fakeActionBarHeight);
                }
                catch (RuntimeException e) {
                    // keep the default position if the action bar height is unavailable
                }
            }
        }

        folderDialog.show();
    }

    // dismisses all dialogs that may be showing
    @Override
    public void onStop() {
        super.onStop();
        if (createDialog != null) createDialog.dismiss();
        if (folderDialog != null) folderDialog.dismiss();
        if (sortDialog != null) sortDialog.dismiss();
        if (whatsNewDialog != null) whatsNewDialog.dismiss();
        if (fileActions != null) fileActions.dismissDialogs();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A value of 0 or below means no default has been saved yet. The first run stores 11 and
        // prompts for a choice, so the what's-new dialog is not shown on the same run.
        savedSortMode = viewModel.getDefaultSortMode();
        if (savedSortMode <= 0) {
            savedSortMode = 11; // name, A-Z
            viewModel.setDefaultSortMode(savedSortMode);
            showSortDialog(); // ask user to choose a sort method the first time
        }
        else if (AppPreferences.getInstance(requireContext()).consumeShowWhatsNew()) {
                whatsNewDialog = new WhatsNewDialog(requireContext());
                whatsNewDialog.show();
        }
        // The list is loaded here rather than in onCreateView, so it reflects the latest sort mode
        // and settings.
        refreshList();
    }

    /**
     * Handles navigate-up event; navigates to the parent directory of the screen that is currently
     * being shown. Nothing will happen if it is already at root or screen is empty.
     * @return Whether the event is handled.
     */
    public boolean navigateUp() {
        String cwd = viewModel.getCurrentDir(); // current working directory
        // Both checks keep navigation inside externalRoot. A directory outside it returns false
        // instead of moving up.
        if (!externalRoot.equals(cwd) && cwd.startsWith(externalRoot)) {
            File parent = new File(cwd).getParentFile();
            if (parent != null) {
                navigateTo(parent.getAbsolutePath());
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the file list of the current directory.
     */
    public void refreshList() {
        String cwd = viewModel.getCurrentDir(); // current working directory
        // Passing true updates the existing adapter in place, so the list is not replaced.
        loadDirectory(cwd, true);
    }

    /**
     * Shows a dialog to choose the sort method of the current folder.
     */
    public void showSortDialog() {
        ChoiceDialog.ChoiceItem[] items = new ChoiceDialog.ChoiceItem[] {
                new ChoiceDialog.ChoiceItem(11, "Name (A-Z)"),
                new ChoiceDialog.ChoiceItem(12, "Name (Z-A)"),
                new ChoiceDialog.ChoiceItem(21, "Type"),
                new ChoiceDialog.ChoiceItem(32, "Last modified"),
        };
        // The current sortMode is passed in, so the dialog can mark the active choice.
        sortDialog = new ChoiceDialog(requireContext(), items, sortMode, new ChoiceDialog.ChoiceListener() {
            @Override
            public void onChoiceConfirmed(DialogInterface dialog, ChoiceDialog.ChoiceItem choice) {
                // setSortMode stores the choice for the current directory only. The saved default
                // is left unchanged.
                setSortMode(choice.getId());
            }
        });
        sortDialog.setTitle("Sort This Folder by");
        sortDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // show this fragment's options menu
        setHasOptionsMenu(true);

        // obtain the FirebaseAnalytics instance
        analytics = FirebaseAnalytics.getInstance(requireContext());

        // initialize the ViewModel for this fragment
        viewModel = ViewModelProviders.of(this).get(BrowseViewModel.class);

        // Only a non-empty saved path is restored. Otherwise the view model keeps its own current
        // directory.
        if (savedInstanceState != null) {
            String currentDir = savedInstanceState.getString("vmCurrentDir");
            if (currentDir != null && !currentDir.isEmpty()) {
                viewModel.setCurrentDir(currentDir);
            }
        }
    }

    /**
     * Saves the current directory so that it can be restored when this fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("vmCurrentDir", viewModel.getCurrentDir());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private int dpToPx(int dp) {
        // get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // convert the dps to pixels, based on density scale
        return (int) (dp * scale + 0.5f);
    }

    // -- MAIN API METHODS --

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // if already inflated, reuse it directly
        if (getView() != null) return getView();

        View view = inflater.inflate(R.layout.fragment_browse, container, false);

        ImageButton homeBtn = view.findViewById(R.id.button_home);
        ImageButton upBtn = view.findViewById(R.id.button_navigate_up);
        pathText = view.findViewById(R.id.text_path);
        fileList = view.findViewById(R.id.list);

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log to analytics
                final Bundle bundle = new Bundle();
                bundle.putString("item_type", "button");
                bundle.putString("item_id", "btn_nav_home");
                analytics.logEvent("browse_select", bundle);
                navigateTo(externalRoot);
            }
        });
        upBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // log to analytics
                final Bundle bundle = new Bundle();
                bundle.putString("item_type", "button");
                bundle.putString("item_id", "btn_nav_up");
                analytics.logEvent("browse_select", bundle);
                navigateUp();
            }
        });
        fileList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The path is re-checked at click time, because the file may have changed since
                // the list was built.
                String filePath = ((FileItem) parent.getAdapter().getItem(position)).getPath();
                String itemClicked = "";
                // first check whether the file still exists
                File file = new File(filePath);
                if (!file.exists()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage("File " + file.getName() + " does not exist.")
                            .show();
                    refreshList();
                    itemClicked = "item_not_exist";
                }
                else if (file.isDirectory()) {
                    navigateTo(filePath);
                    itemClicked = "item_folder";
                }
                else { // text file
                    startActivity(EditActivity.newEditIntent(requireContext(), file));
                    itemClicked = "item_file";
                }
                // log to analytics
                final Bundle bundle = new Bundle();
                bundle.putString("item_type", "browse_item");
                bundle.putString("item_id", itemClicked);
                analytics.logEvent("browse_select", bundle);
            }
        });
        // registers fileList to show context menu when user presses and holds an item
        fileList.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                ListView list = (ListView) v;
                // Get the clicked item from the list when the context menu is created
                int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
                FileItem file = (FileItem) list.getItemAtPosition(position);
                menu.setHeaderTitle(file.getName());
                // Items 2 and 3 must match the switch cases in onContextItemSelected(MenuItem).
                menu.add(0, 2, 1, "Delete");
                menu.add(0, 3, 2, "Rename");
            }
        });

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_create:
                // lazy initialization
                if (createDialog == null) {
                    ListDialog.ListItem[] items = new ListDialog.ListItem[] {
                            new ListDialog.ListItem(1, "Create new file"),
                            new ListDialog.ListItem(2, "Create new folder"),
                    };
                    createDialog = new ListDialog(requireContext(), items, new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(DialogInterface dialog, ListDialog.ListItem item) {
                            switch (item.getId()) {
                                case 1: // create new file
                                    startActivity(EditActivity.newCreateIntent(requireContext(), viewModel.getCurrentDir()));
                                    break;
                                case 2: // create new folder
                                    showCreateFolderDialog();
                                    break;
                                default: break;
                            }
                        }
                    });
                }
                createDialog.show();
                return true;

            case R.id.action_sort_by:
                try {
                    showSortDialog();
                    return true;
                }
                catch (RuntimeException ignored) {}
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     *
     * @param path The path of a folder to be opened.
     * @return A list containing subdirectories and supported text files in the
     *         specified directory, or an empty list if directory does
     *         not exist.
     */
    private FileItem[] listItems(String path) {
        // Applies the sort mode saved for this folder, or the default when the folder has none.
        // The comparator is therefore ready before the sort below.
        applySortMode(viewModel.getSortMode(path));
        final boolean showHiddenFiles = AppSettings.getInstance().isShowHiddenFiles();
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                // Files without an extension are listed, because they can be saved without one.
                return (file.isDirectory() || !MainApplication.hasFileExtension(file) || MainApplication.isTextFile(file))
                        && (showHiddenFiles || !file.isHidden());
            }
        };
        File[] files = (new File(path)).listFiles(filter);
        // listFiles returns null when the path is missing, not a directory, or unreadable.
        if (files == null) { // doesn't exist or is not a directory
            return new FileItem[0]; // empty array
        }

        // If comparator is null, Arrays.sort uses natural File ordering.
        Arrays.sort(files, comparator);
        FileItem[] items = new FileItem[files.length];
        for (int i = 0; i < files.length; i++) {
            items[i] = new FileItem(files[i], MainApplication.getFileIcon(files[i]));
        }

        return items;
    }

    /**
     * Displays the content of the specified directory on the screen.
     * @param path The path of the directory to be displayed.
     */
    public void navigateTo(String path) {
        viewModel.setCurrentDir(path);
        loadDirectory(path, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_browse, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the delete and rename actions of the context menu of a list item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The list item selected when context menu was created
        FileItem selectedItem = (FileItem) fileList.getItemAtPosition(info.position);
        File file = new File(selectedItem.getPath());

        if (!file.exists()) {
            new AlertDialog.Builder(requireContext())
                    .setMessage("File " + file.getName() + " does not exist.")
                    .show();
            refreshList();
            return true;
        }

        fileActions = new FileActions(file);

        switch (item.getItemId()) {
            case 2: // delete
                fileActions.confirmDelete();
                return true;

            case 3: // rename
                fileActions.showRenameDialog();
                return true;

            default: return super.onContextItemSelected(item);
        }
    }

    // -- HELPER METHODS --

    /**
     * Loads and displays the content of the specified directory on the screen.
     * @param path The path of the directory to be loaded.
     * @param preventReloadIfSame If true, update the existing adapter, if any, instead of
     *                            creating a new one.
     */
    private void loadDirectory(String path, boolean preventReloadIfSame) {
        FileItem[] items = listItems(path);
        // This assumes the path lies under externalRoot. A shorter path would make substring
        // throw.
        pathText.setText(externalRoot.equals(path) ? File.separator
                                                   : path.substring(externalRoot.length()));
        FileListAdapter adapter = (FileListAdapter) fileList.getAdapter();
        // When false, a new adapter is always created, which also resets the scroll position.
        if (preventReloadIfSame && adapter != null) {
            adapter.setFiles(items);
        }
        else {
            adapter = new FileListAdapter(requireContext(), items);
            fileList.setAdapter(adapter);
        }
    }
}
