/*
 * Holds one note's record: its path, where it lives in storage (storage type, storage index, root
 * directory and path inside that storage) and how often and when it was opened. The path is fixed
 * by the constructor. Every other field can be replaced through a setter, and the open count can
 * also be raised one at a time.
 */
package com.wellarix.jnotepad.db.room.entity;

public class NoteEntity {

    /**
     * Has no setter, so it stays as given to the constructor for the life of the object.
     */
    private String path;

    private String storageType;

    private int storageIndex;

    private String storageRootDir;

    private String filepathInStorage;

    private long firstOpen;

    private long lastOpen;

    /**
     * Changed either by setOpenCount or one step at a time through incrementOpenCount.
     */
    private int openCount;

    /**
     * firstOpen, lastOpen and openCount always start at 0 here; callers set them afterwards
     * through the setters.
     */
    public NoteEntity(String path, String storageType, int storageIndex, String storageRootDir, String filepathInStorage) {
        this.path = path;
        this.storageType = storageType;
        this.storageIndex = storageIndex;
        this.storageRootDir = storageRootDir;
        this.filepathInStorage = filepathInStorage;
        this.firstOpen = 0;
        this.lastOpen = 0;
        this.openCount = 0;
    }

    public String getPath() {
        return path;
    }

    public int getStorageIndex() {
        return storageIndex;
    }

    public void setStorageIndex(int storageIndex) {
        this.storageIndex = storageIndex;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public String getStorageRootDir() {
        return storageRootDir;
    }

    public void setStorageRootDir(String storageRootDir) {
        this.storageRootDir = storageRootDir;
    }

    public String getFilepathInStorage() {
        return filepathInStorage;
    }

    public void setFilepathInStorage(String filepathInStorage) {
        this.filepathInStorage = filepathInStorage;
    }

    public long getFirstOpen() {
        return firstOpen;
    }

    public void setFirstOpen(long firstOpen) {
        this.firstOpen = firstOpen;
    }

    public long getLastOpen() {
        return lastOpen;
    }

    public void setLastOpen(long lastOpen) {
        this.lastOpen = lastOpen;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    /**
     * Adds one with plain int arithmetic, so a count at Integer.MAX_VALUE wraps to
     * Integer.MIN_VALUE.
     */
    public void incrementOpenCount() {
        this.openCount += 1;
    }

}
