package app.metadata;

import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.security.GeneralSecurityException;

import org.json.JSONException;
import org.json.JSONObject;

import app.files.SecureTextFile;

/**
 * Base class for a persistent class that writes metadata to the filesystem.
 */
public abstract class BasePersistentMetadata {
    /**
     * The external storage root for all files.
     */
    protected static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + ".com.example.notepad.release";
    /**
     * Passed to SecureTextFile on both read and write, so a file must be read with the appId it
     * was written with.
     */
    private final String appId;
    
    /**
     * Creates a new base persistent metadata object.
     * @param appId a unique application ID
     */
    protected BasePersistentMetadata(String appId) {
        this.appId = appId;
    }
    
    /**
     * Creates the directory.
     * @param dirPath the absolute path to the directory to create
     */
    protected void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        // The result of mkdirs is not checked, and an existing directory is left as it is.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
    
    /**
     * Reads an encrypted JSON file and returns it as a JSONObject.
     * @param filePath the absolute file path
     * @return the JSON object; null if an error occurred
     */
    protected JSONObject readJsonFile(String filePath) {
        File file = new File(filePath);
        // A missing file returns null without logging. Read or parse failures are logged and also
        // return null, so callers cannot tell the two cases apart.
        if (file.exists()) {
            try {
                SecureTextFile metaFile = new SecureTextFile(filePath, appId);
                String json = metaFile.read();
                return new JSONObject(json);
            } catch (RuntimeException | GeneralSecurityException | JSONException ex) {
                Crashlytics.log(Log.ERROR, "PersistentMetadata", ex.toString());
                Crashlytics.logException(ex);
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Writes JSON contents to an encrypted file.
     * @param json the JSON contents to write
     * @param filePath the absolute file path
     * @return true if the write is successful; false otherwise
     */
    protected boolean writeJsonFile(JSONObject json, String filePath) {
        // Any RuntimeException or GeneralSecurityException is logged and reported as false.
        try {
            SecureTextFile metaFile = new SecureTextFile(filePath, appId);
            metaFile.write(json.toString());
            return true;
        } catch (RuntimeException | GeneralSecurityException e) {
            Crashlytics.log(Log.ERROR, "PersistentMetadata", e.getMessage());
            Crashlytics.logException(e);
            return false;
        }
    }
    
    /**
     * Creates the storage directory if it doesn't already exist.
     */
    public void ensureStorageDirectory() {
        // Creates only the shared root. Subclasses may override this to create their own
        // directory.
        createDirectory(BasePersistentMetadata.storageRoot);
    }
}
