package com.wellarix.jnotepad.db.room.dao;

import androidx.lifecycle.LiveData;

import com.wellarix.jnotepad.db.room.entity.NoteEntity;

import java.util.List;

public interface OpenFileDao {

    /**
     * @param count number of records to return
     * @return up to [count] records with last_open > 0,
     * sorted by last_open (major factor) and then first_open (minor), newest first.
     */
    LiveData<List<NoteEntity>> getRecentOpenFiles(int count);

    /**
     * Returns null when no row has this absolute path; at most one row can match because the path
     * is the primary key.
     */
    NoteEntity findByPath(String filepath);

    void insert(NoteEntity file);

    /**
     * Returns the number of rows changed, 0 when no row has the entity's path.
     */
    int update(NoteEntity file);

    /**
     * Sets the first_open and the last_open columns to 0 for the given list of file paths.
     */
    void resetOpenTimes(List<String> filepaths);

    /**
     * Sets the first_open and the last_open columns to 0 for every record with last_open > 0.
     */
    void resetAllOpenTimes();

}
