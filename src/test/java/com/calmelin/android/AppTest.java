/*
 * Checks the application's start-up work under Robolectric. On the first start the database holds
 * one story with its post and two tagged users, and the "adsCounter" preference is 1. A second
 * onCreate adds no duplicate rows while the counter rises to 2. The database singleton is reset
 * after the test so the next test opens its own file.
 */
package com.calmelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.calmelin.android.db.Databases;
import com.calmelin.android.db.InstaDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import unnamed.PostModel;
import unnamed.PreferenceHelper;
import unnamed.StoryDataSource;
import unnamed.StoryModel;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    @Test
    public void firstStartSeedsOnceAndEveryStartCounts() {
        App app = (App) RuntimeEnvironment.getApplication();
        StoryDataSource dao = InstaDatabase.getInstance(app).getInstaDao();
        SharedPreferences preferences = PreferenceHelper.getPreferences();

        List<StoryModel> stories = dao.getStories();
        assertEquals(1, stories.size());
        assertEquals("justinbieber", stories.get(0).getName());
        PostModel post = dao.getPostByStoryId(stories.get(0).getId());
        assertNotNull(post);
        assertEquals("idkendall", post.getId());
        assertEquals(2, dao.getUsersByPostId("idkendall").size());
        assertEquals(1, preferences.getInt("adsCounter", 0));

        // Runs start-up a second time on the same data folder, as a relaunch would.
        app.onCreate();

        assertEquals(1, dao.getStories().size());
        assertEquals(Integer.valueOf(2), dao.countUsersByPostId("idkendall"));
        assertEquals(2, preferences.getInt("adsCounter", 0));
    }
}
