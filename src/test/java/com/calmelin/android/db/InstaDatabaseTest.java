/*
 * Exercises the Room database directly through its data-access object, on an empty file for each
 * test. setUp drops the singleton and deletes the seeded file before reopening, and tearDown drops
 * it again. The tests cover the singleton and schema, the rebuild of a file left at an older
 * version, null round trips of Boolean, Date and Long columns, updates and deletes by id, and the
 * count and first-post queries. The story and user helpers build rows whose name equals their id.
 */
package com.calmelin.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import unnamed.PostModel;
import unnamed.StoryDataSource;
import unnamed.StoryModel;
import unnamed.UserModel;

@RunWith(RobolectricTestRunner.class)
public class InstaDatabaseTest {

    private Application app;
    private StoryDataSource dao;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's start has seeded a database: begin each test from an empty one.
        Databases.reset();
        // The singleton is closed first, so getInstance below opens a new connection on a newly
        // created file rather than on the seeded one.
        app.deleteDatabase("com.calmelin.android.app");
        dao = InstaDatabase.getInstance(app).getInstaDao();
    }

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    @Test
    public void oneDatabaseAtVersionFourWithItsThreeTables() {
        InstaDatabase database = InstaDatabase.getInstance(app);
        // Two calls return the same instance, and its DAO is the very object obtained in setUp.
        assertSame(database, InstaDatabase.getInstance(app));
        assertSame(dao, database.getInstaDao());

        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        // The schema is pinned at version 4, with tables named after the three entity classes.
        assertEquals(4, db.getVersion());
        Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type='table' AND name IN "
                + "('UserModel','PostModel','StoryModel')");
        assertEquals(3, cursor.getCount());
        cursor.close();
    }

    @Test
    public void fileLeftAtAnOlderVersionIsRebuilt() throws Exception {
        // Closes the singleton opened in setUp, so the old-format file is written with no Room
        // connection open on it.
        Databases.reset();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                app.getDatabasePath("com.calmelin.android.app"), null);
        old.execSQL("CREATE TABLE StoryModel (id TEXT PRIMARY KEY, title TEXT)");
        old.execSQL("INSERT INTO StoryModel VALUES ('old', 'left over')");
        // Version 3 is below the schema's 4: the empty list below shows the left-over row is gone,
        // and the insert shows the table has the current columns.
        old.setVersion(3);
        old.close();

        StoryDataSource rebuilt = InstaDatabase.getInstance(app).getInstaDao();
        assertTrue(rebuilt.getStories().isEmpty());
        rebuilt.insertStory(story("new", null, null));
        assertEquals("new", rebuilt.getStories().get(0).getId());
    }

    @Test
    public void nullBooleansDatesAndLongsSurviveARoundTrip() {
        // A story with null myProfile and verified reads back as null, not false.
        dao.insertStory(story("s", null, null));
        StoryModel storedStory = dao.getStories().get(0);
        assertNull(storedStory.getMyProfile());
        assertNull(storedStory.isVerified());

        dao.insertUser(user("u", "p", null, null));
        UserModel storedUser = dao.getUsersByPostId("p").get(0);
        assertNull(storedUser.getDate());
        assertNull(storedUser.isVerified());

        dao.insertPost(new PostModel("p", null, null, "s"));
        assertNull(dao.getPostByStoryId("s").getLikeCount());

        // get(0) must be v, so the query's order places this dated user ahead of the undated u
        // inserted before it.
        dao.insertUser(user("v", "p", new Date(1234L), false));
        UserModel dated = dao.getUsersByPostId("p").get(0);
        assertEquals(new Date(1234L), dated.getDate());
        assertFalse(dated.isVerified());
    }

    @Test
    public void updatesAndDeletesTouchOnlyTheRowWithTheId() {
        dao.insertStory(story("a", true, true));
        dao.insertStory(story("b", false, false));
        // A separate object with id "a" stands for the stored row; update matches by primary key,
        // so story b is untouched until it is deleted.
        StoryModel changed = story("a", false, true);
        changed.setName("renamed");
        dao.updateStory(changed);
        dao.deleteStory("b");
        List<StoryModel> stories = dao.getStories();
        assertEquals(1, stories.size());
        assertEquals("renamed", stories.get(0).getName());
        // myProfile went from true to false, which shows the update rewrites every column and not
        // only the name.
        assertFalse(stories.get(0).getMyProfile());

        dao.insertUser(user("u1", "p", null, true));
        dao.insertUser(user("u2", "p", null, true));
        UserModel renamed = user("u1", "p", null, true);
        renamed.setName("second");
        dao.updateUser(renamed);
        dao.deleteUser("u2");
        assertEquals(1, dao.getUsersByPostId("p").size());
        assertEquals("second", dao.getUsersByPostId("p").get(0).getName());

        dao.insertPost(new PostModel("p", "pic", null, "a"));
        PostModel post = dao.getPostByStoryId("a");
        // The like count is set on the post read back from the database and written with
        // updatePost.
        post.setLikeCount(7L);
        dao.updatePost(post);
        assertEquals(Long.valueOf(7L), dao.getPostByStoryId("a").getLikeCount());
    }

    @Test
    public void countsUsersPerPostAndReadsTheFirstPostOfAStory() {
        // With no rows the count is 0, not null.
        assertEquals(Integer.valueOf(0), dao.countUsersByPostId("p"));
        dao.insertUser(user("u1", "p", null, null));
        dao.insertUser(user("u2", "p", null, null));
        // u3 belongs to another post and is not counted, which leaves 2 for "p".
        dao.insertUser(user("u3", "other", null, null));
        assertEquals(Integer.valueOf(2), dao.countUsersByPostId("p"));

        // A story with no post yet gives null rather than an exception.
        assertNull(dao.getPostByStoryId("s"));
        dao.insertPost(new PostModel("first", "one", null, "s"));
        dao.insertPost(new PostModel("second", "two", null, "s"));
        // Two posts share story s; the query returns the one inserted first, "first".
        assertEquals("first", dao.getPostByStoryId("s").getId());
    }

    /**
     * The name is set to the id, so tests can tell rows apart by name until one is renamed.
     */
    private static StoryModel story(String id, Boolean myProfile, Boolean verified) {
        StoryModel story = new StoryModel();
        story.setId(id);
        story.setName(id);
        story.setMyProfile(myProfile);
        story.setVerified(verified);
        return story;
    }

    private static UserModel user(String id, String postId, Date date, Boolean verified) {
        UserModel user = new UserModel();
        user.setId(id);
        user.setPostId(postId);
        user.setName(id);
        user.setDate(date);
        user.setVerified(verified);
        return user;
    }
}
