package com.wellarix.jnotepad.db.room.entity;

/**
 * Plain holder for one note; path is the only field with no setter, so it stays as constructed.
 */
public class NoteEntity {

    private String path;

    private String name;

    private int position;

    private String description;

    private String content;

    private long createdTime;

    private long lastModified;

    private int count;

    /**
     * createdTime, lastModified and count always start at 0 here; callers set them afterwards
     * through the setters.
     */
    public NoteEntity(String path, String name, int position, String description, String content) {
        this.path = path;
        this.name = name;
        this.position = position;
        this.description = description;
        this.content = content;
        this.createdTime = 0;
        this.lastModified = 0;
        this.count = 0;
    }

    public String getPath() {
        return path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * No overflow check: past Integer.MAX_VALUE the count wraps to a negative value.
     */
    public void incrementCount() {
        this.count += 1;
    }

}
