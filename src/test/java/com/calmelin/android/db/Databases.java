package com.calmelin.android.db;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.StoryDataSource;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new data
 * folder: the database singleton is closed and forgotten after every test.
 */
public final class Databases {

    private Databases() {
    }

    public static StoryDataSource dao() {
        return InstaDatabase.getInstance(RuntimeEnvironment.getApplication()).getInstaDao();
    }

    public static void reset() throws Exception {
        Field field = InstaDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        InstaDatabase database = (InstaDatabase) field.get(null);
        if (database != null) {
            database.close();
        }
        field.set(null, null);
    }
}
