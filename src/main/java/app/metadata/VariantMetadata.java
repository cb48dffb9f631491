package app.metadata;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent metadata stored at the variant package name level.
 */
public class VariantMetadata extends BasePersistentMetadata {
    /**
     * Variant files live in a subdirectory of the shared root.
     */
    private final static String variantDirectory = BasePersistentMetadata.storageRoot + File.separator + "proGoogle";
    private static VariantMetadata instance = null;
    
    /**
     * Obtains the persistent metadata object instance for this
     * variant metadata.
     * @return the persistent metadata object for this variant
     */
    public synchronized static VariantMetadata getInstance() {
        // Loaded once under the class lock; later calls reuse the same object.
        if (instance == null) {
            instance = new VariantMetadata();
            instance.loadMetadata();
        }
        return instance;
    }
    
    public VariantMetadata() {
        super("com.example.notepad.proGoogle");
    }
    
    private VariantMetadataData data = null;
    
    private class VariantMetadataData {
        /**
         * The time that this variant was first installed, in millis
         * since epoch UTC. Defaults to 0 on new installations.
         */
        public long firstInstallTime;
        
        /**
         * Version code of this app at the time of first installation.
         */
        public int firstInstallVersionCode;
        
        /**
         * Version name of this app at the time of first installation.
         */
        public String firstInstallVersionName;
    }
    
    /**
     * Only firstInstallTime is required. If it is missing, the exception is logged and all three
     * fields keep their defaults of 0, 0 and null.
     */
    private boolean loadMetadata() {
        String metaPath = variantDirectory + File.separator + "vmeta";
        ensureStorageDirectory();
        JSONObject json = readJsonFile(metaPath);
        
        if (json == null) {
            data = new VariantMetadataData();
            return false;
        }
        
        try {
            data = new VariantMetadataData();
            data.firstInstallTime = json.getLong("firstInstallTime");
            data.firstInstallVersionCode = json.optInt("firstInstallVersionCode");
            // An absent name loads as null rather than an empty string.
            data.firstInstallVersionName = json.optString("firstInstallVersionName", null);
        } catch (JSONException ex) {
            Crashlytics.log(Log.ERROR, ".metadata.VariantPersistentMetadata", ex.getMessage());
            Crashlytics.logException(ex);
        }
        
        return true;
    }

    /**
     * Makes loadMetadata create the variant directory. mkdirs also creates the root as its parent.
     */
    @Override
    public void ensureStorageDirectory() {
        super.createDirectory(variantDirectory);
    }

    /**
     * Gets the time that this app was first installed.
     * @return the time the app was first installed; 0 if not first installed
     */
    public long getFirstInstallTime() {
        return data.firstInstallTime;
    }
    
    /**
     * Gets the version code originally installed.
     * @return the original version code; 0 if not first installed
     */
    public int getFirstInstallVersionCode() {
        return data.firstInstallVersionCode;
    }
    
    /**
     * Gets the version name originally installed.
     * @return the original version name; null if not first installed
     */
    public String getFirstInstallVersionName() {
        return data.firstInstallVersionName;
    }
    
    /**
     * Saves the metadata contained by this object to storage.
     * @return true if successful; false otherwise
     */
    public boolean saveMetadata() {
        String metaPath = variantDirectory + File.separator + "vmeta";
        try {
            // A value of 0 is replaced by the current time on save, so update with 0 gets
            // restamped.
            if (data.firstInstallTime == 0) {
                data.firstInstallTime = System.currentTimeMillis();
            }
            
            JSONObject json = new JSONObject();
            json.put("firstInstallTime", data.firstInstallTime);
            json.put("firstInstallVersionCode", data.firstInstallVersionCode);
            // A null name is left out of the file and loads back as null.
            json.put("firstInstallVersionName", data.firstInstallVersionName);

            return writeJsonFile(json, metaPath);
        } catch (JSONException|RuntimeException ex) {
            return false;
        }
    }
    
    /**
     * Updates the metadata contained by this object.
     * @param firstInstallTime the first time this variant was installed, in ms UTC
     * @param firstInstallVersionCode the version code this variant was first
     * installed at
     * @param firstInstallVersionName the version name this variant was first
     * installed as
     * @return this object
     */
    public VariantMetadata update(long firstInstallTime, int firstInstallVersionCode, String firstInstallVersionName) {
        // Overwrites all three fields in memory; nothing is stored until saveMetadata.
        data.firstInstallTime = firstInstallTime;
        data.firstInstallVersionCode = firstInstallVersionCode;
        data.firstInstallVersionName = firstInstallVersionName;
        return this;
    }
}
