package com.wellarix.jnotepad.db.room;

import android.content.Context;

import androidx.room.i;
import androidx.room.j;

import com.wellarix.jnotepad.db.room.dao.OpenFileDao;

public abstract class FileManagerDatabase extends j {

    public abstract OpenFileDao openFileDao();

    private static volatile FileManagerDatabase instance;

    /**
     * Double-checked locking on the volatile field keeps one shared database per process. The
     * application context is passed so no shorter-lived context stays referenced by the singleton.
     */
    public static FileManagerDatabase getInstance(final Context context) {
        if (instance == null) {
            synchronized (FileManagerDatabase.class) {
                if (instance == null) {
                    instance = i.a(context.getApplicationContext(),
                            FileManagerDatabase.class, "fm_db")
                            .a();
                }
            }
        }
        return instance;
    }

}
