/*
 * Holds one process-wide Room database file named fm_db. It is built lazily on the first
 * getInstance call and exposes its open-file DAO.
 */
package com.wellarix.jnotepad.db.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.wellarix.jnotepad.db.room.dao.OpenFileDao;

public abstract class FileManagerDatabase extends RoomDatabase {

    public abstract OpenFileDao openFileDao();

    private static volatile FileManagerDatabase instance;

    public static FileManagerDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (FileManagerDatabase.class) {
                if (instance == null) {
                    // The application context is used so the long-lived singleton does not hold on
                    // to an activity or other short-lived context.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            FileManagerDatabase.class, "fm_db")
                            .build();
                }
            }
        }
        return instance;
    }

}
