/*
 * Lazily builds one Room database in the file "com.calmelin.android.app" and exposes its single
 * data-access object, shared by every caller.
 */
package com.calmelin.android.db;

import android.content.Context;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import unnamed.StoryDataSource;

public abstract class InstaDatabase extends RoomDatabase {

    private static InstaDatabase instance;

    public static InstaDatabase getInstance(Context context) {

        // The outer check skips locking once the instance is built, and the inner check stops two
        // threads that both saw null from building it twice. With destructive fallback, a version
        // change without a migration drops and recreates the tables, losing stored rows.
        if (instance == null) {
            synchronized (InstaDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), InstaDatabase.class,
                            "com.calmelin.android.app")
                            .allowMainThreadQueries()
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }

        return instance;
    }

    public abstract StoryDataSource getInstaDao();

}
