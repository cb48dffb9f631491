package app.metadata;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App global persistent metadata for the device.
 */
public class DeviceMetadata extends BasePersistentMetadata {
    private static DeviceMetadata instance;
    
    /**
     * Obtains the persistent metadata object instance for the
     * device.
     * @return a persistent metadata object for this device
     */
    public static synchronized DeviceMetadata getInstance() {
        if (instance == null) {
            instance = new DeviceMetadata();
            instance.loadMetadata();
        }
        return instance;
    }
    
    /**
     * Only getInstance loads data. An object built directly here has data null.
     */
    public DeviceMetadata() {
        super("com.example.notepad");
    }
    
    private DeviceMetadataData data = null;
    
    private class DeviceMetadataData {
        public String deviceUUID;
        public long created;
    }
    
    /**
     * Always leaves data non-null and returns false only when no file could be read. A missing
     * deviceUUID loads as null; without "created", deviceUUID is kept and created stays 0.
     */
    private boolean loadMetadata() {
        String metaPath = BasePersistentMetadata.storageRoot + File.separator + "meta";
        ensureStorageDirectory();
        JSONObject json = readJsonFile(metaPath);
        
        if (json == null) {
            data = new DeviceMetadataData();
            return false;
        }
        
        try {
            data = new DeviceMetadataData();
            data.deviceUUID = json.optString("deviceUUID", null);
            data.created = json.getLong("created");
        } catch (JSONException ex) {
            Crashlytics.log(Log.ERROR, ".metadata.BasicPersistentMetadata", ex.getMessage());
            Crashlytics.logException(ex);
        }
        
        return true;
    }
    
    /**
     * Gets the device UUID on record.
     * @return the device UUID; null if not saved
     */
    public String getDeviceUUID() {
        return data.deviceUUID;
    }
    
    /**
     * Saves the metadata contained by this object, setting the
     * creation time first if it isn't set yet.
     * @return true if successful; false otherwise
     */
    public boolean saveMetadata() {
        String metaPath = BasePersistentMetadata.storageRoot + File.separator + "meta";
        try {
            // A created value of 0 means never saved; the first save stamps it and later saves
            // keep it.
            if (data.created == 0) {
                data.created = System.currentTimeMillis();
            }
            
            JSONObject json = new JSONObject();
            // With a null UUID, org.json drops the key; loading reads it back as null.
            json.put("deviceUUID", data.deviceUUID);
            json.put("created", data.created);
            
            return writeJsonFile(json, metaPath);
        } catch (JSONException|RuntimeException ex) {
            return false;
        }
    }
    
    /**
     * Changes memory only; saveMetadata persists it. Returns this for chaining.
     */
    public DeviceMetadata setDeviceUUID(String deviceUUID) {
        data.deviceUUID = deviceUUID;
        return this;
    }
}
