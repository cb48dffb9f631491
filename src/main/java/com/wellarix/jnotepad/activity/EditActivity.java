/*
 * Opens a text file for editing, or a new unsaved file inside a folder. The choice comes from a
 * mode extra of "create" or "edit", which newCreateIntent and newEditIntent set together with the
 * matching path. On first creation, onCreate checks the extras, records the mode and path in
 * EditViewModel and adds an EditFragment; after recreation it takes the existing fragment back
 * from the container. Back and up presses both go through the fragment's confirmClose, and
 * onFileCreated updates the title once a new file gets its name.
 */
package com.wellarix.jnotepad.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.viewmodel.EditViewModel;
import app.browse.EditFragment;
import app.files.StringUtils;

import com.crashlytics.android.Crashlytics;
import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.pro.R;

import java.io.File;

/**
 * Activity for creating and editing new text file.
 */
public class EditActivity extends BaseActivity implements EditFragment.EditFragmentListener {

    /**
     * Extra keys are prefixed with this class's canonical name so they cannot clash with other
     * extras on the same intent.
     */
    private static final String EXTRA_FILE_PATH = EditActivity.class.getCanonicalName()
            + ".extra.FILEPATH";
    private static final String EXTRA_DIR_PATH = EditActivity.class.getCanonicalName()
            + ".extra.DIRPATH";
    private static final String EXTRA_MODE = EditActivity.class.getCanonicalName()
            + ".extra.MODE";

    /**
     * Create an intent to create a pending file inside a directory.
     *
     * @param context       Caller context.
     * @param directoryPath Path to the parent directory.
     * @return An intent.
     */
    public static Intent newCreateIntent(Context context, String directoryPath) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MODE, "create");
        intent.putExtra(EXTRA_DIR_PATH, directoryPath);

        return intent;
    }

    /**
     * Create an intent to edit a text file.
     *
     * @param context Caller activity.
     * @param file    File to be edited.
     * @return An intent.
     */
    public static Intent newEditIntent(Context context, File file) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MODE, "edit");
        intent.putExtra(EXTRA_FILE_PATH, file.getAbsolutePath());

        return intent;
    }

    /**
     * Scoped to this activity, so the mode and file survive recreation; that is what lets the
     * title be rebuilt when savedInstanceState is non-null.
     */
    private EditViewModel viewModel;

    /**
     * Set in onCreate, either to a new fragment or to the one restored in the container.
     */
    private EditFragment editFragment = null;

    /**
     * Make sure user is aware of unsaved data when navigate away from the fragment.
     */
    @Override
    public void onBackPressed() {
        // Leaving is allowed only when confirmClose returns true; otherwise the press is consumed.
        if (editFragment.confirmClose())
            super.onBackPressed();
    }

    /**
     * Build Edit Activity
     *
     * @param savedInstanceState Contains latest fragment saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyThemeNoActionBar();

        setContentView(R.layout.activity_edit);

        viewModel = ViewModelProviders.of(this).get(EditViewModel.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        String initialTitle = "New file";

        // New fragment
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            String action = intent.getStringExtra(EXTRA_MODE);
            String directoryPath = intent.getStringExtra(EXTRA_DIR_PATH);
            String filePath = intent.getStringExtra(EXTRA_FILE_PATH);

            // When there is no specific action, determine action for this activity
            // based on parameters available in the activity intent
            if (action == null || action.isEmpty()) {
                Crashlytics.log(Log.WARN, ".activity." + EditActivity.class.getSimpleName(),
                        "EXTRA_ACTION returns null.");

                // With no mode extra, a file path wins over a folder path, so an intent carrying
                // both gets "edit". With neither, the activity closes before any fragment is
                // added.
                if (filePath != null && !filePath.isEmpty()) {
                    action = "edit";
                } else if (directoryPath != null && !directoryPath.isEmpty()) {
                    action = "create";
                } else {
                    // Ideally we shouldn't reach this point

                    Toast.makeText(this, "Path is not specified.", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }

            // Any other mode string stops the activity with an unchecked exception instead of a
            // message.
            if (!"create".equals(action) && !"edit".equals(action)) {
                throw new IllegalArgumentException("Invalid action \"" + action + "\".");
            }

            viewModel.setAction(action);

            switch (action) {
                case "create":
                    // Each mode still needs its own path, because an explicit mode may arrive
                    // without one.
                    if (StringUtils.isNullOrEmpty(directoryPath)) {
                        Toast.makeText(this, "Folder is not specified.", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    viewModel.setParentPath(directoryPath);
                    break;
                case "edit":
                    if (StringUtils.isNullOrEmpty(filePath)) {
                        Toast.makeText(this, getString(R.string.no_selected_file), Toast.LENGTH_SHORT)
                                .show();
                        finish();
                        return;
                    }

                    File file = new File(filePath);

                    // A path whose file no longer exists closes the screen with a message instead
                    // of opening an editor.
                    if (!file.exists()) {
                        Toast.makeText(this, "File " + file.getName() + " does not exist.",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    viewModel.setFile(file);
                    break;
            }

            // Both paths are passed on, though only the one matching the mode has been checked.
            editFragment = EditFragment.newInstance(action, directoryPath, filePath);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, editFragment);
            fragmentTransaction.commit();
        } else {
            editFragment = (EditFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container);
        }

        // Once a file is known, display the *real* filename
        initialTitle = viewModel.getAbsolutePath() == null ?
                initialTitle : viewModel.getName();

        // Once a path is known, the title is the file name from the view model; otherwise it is
        // "New file". After recreation this reads the state the view model kept.
        setTitle(initialTitle);
    }

    /**
     * Alter default behavior of up-button.
     *
     * @param item Menu item.
     * @return Whether the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same confirmation as back.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (recreateIfThemeChanged())
            return;
    }

    @Override
    public void onFileCreated(String filename) {
        // Called once a new file has a name, replacing "New file" in the title.
        setTitle(filename);
    }
}
