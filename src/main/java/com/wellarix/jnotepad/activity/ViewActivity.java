/*
 * Shows a text file read from the intent's Uri in a read-only TextView, with a find toolbar bound
 * to that view and menu actions to edit or search. onCreate wraps the Uri in a UriFileHelper, and
 * once write-storage permission is held, validateFile resolves it and sets loaded. Either onResume
 * or the permission callback then calls loadFileContent, which reads the text on a worker thread
 * and posts it back to the UI thread. The loaded flag gates the menu, the actions and every
 * reload, so a file rejected by validateFile leaves the screen showing only its error text. Any
 * read or display failure goes to Crashlytics, is shown in a toast and closes the activity.
 */
package com.wellarix.jnotepad.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wellarix.jnotepad.activity.base.BaseActivity;
import com.wellarix.jnotepad.app.MainApplication;
import app.analytics.AnalyticsLogger;
import com.wellarix.jnotepad.app.dialog.LoadingDialog;
import app.files.UriFileHelper;
import com.wellarix.jnotepad.pro.R;
import com.wellarix.jnotepad.widget.view.FindInTextToolbarView;

import java.io.File;

/**
 * The Text File viewer which displays the contents of the given {@link android.net.Uri}
 * by setting the file contents in a {@link android.widget.TextView}.
 */
public class ViewActivity extends BaseActivity {

    /**
     * Created once from the intent Uri in onCreate; stays null when the activity finishes early
     * for lack of data.
     */
    private UriFileHelper file = null;
    /**
     * Set true only by validateFile, after the file resolves and passes the type checks;
     * loadFileContent, the menu and the edit and find actions all do nothing while it is false.
     */
    private boolean loaded = false;
    private FirebaseAnalytics analytics;

    private FindInTextToolbarView findToolbar = null;
    private TextView contentView = null;

    /**
     * True once WRITE_EXTERNAL_STORAGE is held, either from the check in onCreate or from a
     * granted request; onResume reloads only when this and loaded are both set.
     */
    private boolean storagePermitted = false;
    /**
     * Kept so onRequestPermissionsResult can pass it back to onCreateOptionsMenu once the file
     * becomes loaded after the permission is granted.
     */
    private Menu optionsMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView so the inflated layout picks it up; it has no
        // action bar because the layout's toolbar is installed as one next.
        applyThemeNoActionBar();
        setContentView(R.layout.activity_view);

        analytics = FirebaseAnalytics.getInstance(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Prepare toolbar
        findToolbar = findViewById(R.id.toolbar_find);
        contentView = findViewById(R.id.text_content);
        // Binds the find toolbar to the content view so its searches run over the displayed text.
        findToolbar.setTargetView(contentView);

        // Check and load file
        Uri data = getIntent().getData();
        // Without a Uri there is nothing to show, so the activity closes before any file or
        // permission state is set.
        if (data == null) {
            Toast.makeText(this, getString(R.string.no_selected_file), Toast.LENGTH_SHORT)
                .show();
            finish();
            return;
        }

        file = new UriFileHelper(this, data);
        // Request code 1 is the one onRequestPermissionsResult handles; when the permission has to
        // be asked for, validation waits for that callback instead of running here.
        storagePermitted = checkOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
        if (storagePermitted) {
            // Only validates here; the text itself is read later by onResume, which runs after
            // onCreate and loads once loaded is true.
            validateFile();
        }

        // Manage analytics
        if (savedInstanceState == null) {
            Bundle analyticsBundle = new Bundle();
            analyticsBundle.putBoolean("has_data", getIntent().getData() != null);
            analytics.logEvent("reader_open", analyticsBundle);
        } else {
            findToolbar.setVisibility(savedInstanceState.getInt("mToolbarFindVisibility"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu reference is stored even when nothing is inflated, so it can be filled later;
        // before the file is loaded the menu stays empty and neither edit nor find appears.
        optionsMenu = menu;
        if(loaded) {
            getMenuInflater().inflate(R.menu.menu_view_file, menu);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsLogger.clearLastOpenFile();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                if (loaded) {
                    // Opens EditActivity on the file's path only when the helper reports it
                    // writable; otherwise a toast says it can't be edited.
                    if (file.isWritable()) {
                        startActivity(EditActivity.newEditIntent(ViewActivity.this,
                            new File(file.getFilepath())));
                    } else {
                        Toast.makeText(ViewActivity.this,
                            getString(R.string.cant_edit_this_file),
                            Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            case R.id.action_find:
                if (loaded) {
                    findToolbar.show();
                }
                return true;
            case R.id.button_home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
                storagePermitted = true;
                // validateFile sets loaded here, which lets loadFileContent proceed and lets the
                // repeated onCreateOptionsMenu call inflate the edit and find items.
                if (validateFile()) {
                    loadFileContent();
                    onCreateOptionsMenu(optionsMenu); // To show edit option
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the theme changed, the activity is being recreated, so loading is skipped and left
        // to the new instance.
        if (recreateIfThemeChanged()) {
            return;
        }

        // Rereads the file on every resume, so changes saved elsewhere show on return; this is
        // also where the first load happens after onCreate has validated.
        if (storagePermitted && loaded) {
            loadFileContent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads back, so an open find bar survives recreation.
        outState.putInt("mToolbarFindVisibility", findToolbar.getVisibility());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void loadFileContent() {
        // Guards against reading a file that failed or skipped validation.
        if (!loaded) return;

        AnalyticsLogger.logFileSizeEvent("view", file.getExtension(), file.getFileSize());

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole file is read into one string off the UI thread; a very large file
                    // can throw OutOfMemoryError here, which the outer catch turns into a toast.
                    final String content = file.readText();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setText runs on the UI thread and can itself fail on a large string,
                            // so it has its own catch with the same reporting.
                            try {
                                contentView.setText(content);
                                loadingDialog.dismiss();
                            } catch (RuntimeException | OutOfMemoryError e) {
                                String msg = e.getMessage();
                                Crashlytics.log(Log.ERROR, "ViewActivity", msg);
                                Crashlytics.logException(e);
                                // An OutOfMemoryError is shown with a readable resource message in
                                // place of its own; other errors show their message as is.
                                if (e instanceof OutOfMemoryError) {
                                    msg = getString(R.string.out_of_memory_file_size_is_too_large);
                                }
                                Toast.makeText(ViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                                finish();
                            }
                        }
                    });
                } catch (RuntimeException | OutOfMemoryError e) {
                    Crashlytics.log(Log.ERROR, "ViewActivity", e.getMessage());
                    Crashlytics.logException(e);
                    // msg is final so the UI-thread Runnable below can capture it.
                    final String msg;
                    if (e instanceof OutOfMemoryError) {
                        msg = getString(R.string.out_of_memory_file_size_is_too_large);
                    } else {
                        msg = e.getMessage();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                            // Every read failure ends the viewer rather than leaving an empty
                            // view.
                            loadingDialog.dismiss();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns true and sets loaded only when the Uri resolves and both type checks pass. A resolve
     * failure shows the helper's error and finishes; a type failure keeps the activity open with
     * an explanation in the content view and returns false.
     */
    private boolean validateFile() {
        if (!file.resolve()) {
            Toast.makeText(this, file.getError(), Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        setTitle(file.getFilename());

        String mimeType = getIntent().getType();
        // A missing or empty MIME type is not a rejection and falls through to the name check; an
        // intent typed, for example, image/png stops here when isTextMimeType rejects it.
        if(mimeType != null && !mimeType.isEmpty() && !MainApplication.isTextMimeType(mimeType)){
            // Not a text file
            contentView.setText(R.string.oops_file_type_not_supported);
            return false;
        }
        // A name with no extension is accepted, so only names that have one are checked against
        // the text-file rules; a file named README passes, while one with a non-text extension is
        // rejected.
        if(MainApplication.hasFileExtension(file.getFilename())){
            if (!MainApplication.isTextFileName(file.getFilename())) {
                contentView.setText(R.string.oops_file_ext_not_supported);
                return false;
            }
        }
        loaded = true;
        return true;
    }
}
