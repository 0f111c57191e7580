/*
 * Checks the launch path end to end under Robolectric. The splash screen must start the main
 * activity and finish. The main activity is then built from that same intent, and its story list
 * must hold exactly one row. Tapping that row must pass the seeded story on as the "storyModel"
 * extra, named "justinbieber".
 */
package com.calmelin.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.ui.main.MainActivty;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.StoryModel;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void tearDown() throws Exception {
        // JUnit calls @After methods even when the test throws, so the reset runs after a failed
        // assert too.
        Databases.reset();
    }

    @Test
    public void launcherOpensTheHomeListWithTheSeededStory() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivty.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivty main = Robolectric.buildActivity(MainActivty.class, next).setup().get();
        // Runs the tasks queued on the main looper before the list's children are counted; without
        // it the count could be read before they run.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.storiesList);
        assertEquals(1, list.getChildCount());

        list.getChildAt(0).performClick();
        StoryModel story = (StoryModel) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("storyModel");
        assertEquals("justinbieber", story.getName());
    }
}
