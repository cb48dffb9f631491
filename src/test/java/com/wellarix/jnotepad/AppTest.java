package com.wellarix.jnotepad;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.lifecycle.ViewModelProvider;

import app.files.FileUtils;
import app.metadata.BasePersistentMetadata;
import app.metadata.DeviceMetadata;
import app.metadata.VariantMetadata;
import app.settings.AppSettings;

import com.wellarix.jnotepad.db.room.FileManagerDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;

/**
 * Base of the tests: the app as Robolectric starts it, with the process-wide singletons that the
 * app keeps (database, metadata, settings, the view-model factory) dropped after each test so the
 * next test starts as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected File storage;
    /** Where the metadata files live; fixed when the class first loads, so shared by all tests. */
    protected File metadataRoot;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        metadataRoot = new File((String) staticField(BasePersistentMetadata.class, "storageRoot").get(null));
        FileUtils.delete(metadataRoot);
        Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowLog.clear();
    }

    @After
    public void dropSingletons() throws Exception {
        FileManagerDatabase db = (FileManagerDatabase) staticField(FileManagerDatabase.class, "instance").get(null);
        // Recents tasks still opening the database would deadlock with close: let them end first.
        CountDownLatch tasksDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
        tasksDone.await(10, TimeUnit.SECONDS);
        if (db != null) {
            db.close();
        }
        for (Class<?> type : new Class<?>[]{FileManagerDatabase.class, DeviceMetadata.class,
                VariantMetadata.class, AppSettings.class}) {
            staticField(type, "instance").set(null, null);
        }
        staticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance").set(null, null);
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the condition holds; background work (Room, AsyncTask) is real. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Runs the work on a background thread, as Room requires, and returns its result. */
    protected static <T> T offMain(Callable<T> work) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            executor.shutdown();
        }
    }

    protected static File write(File file, byte[] bytes) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    protected static File write(File file, String text) {
        return write(file, text.getBytes());
    }

    /** The next activity the given one started, or fails. */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        return intent;
    }

    /** True when a line with this text was logged under the tag (analytics, crash reports). */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg != null && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
