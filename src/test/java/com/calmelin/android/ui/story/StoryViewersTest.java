/*
 * Opens both story viewers with the seeded story passed as "storyModel", after its part count is
 * overwritten per test. The tests check the header texts, the number of progress segments, and the
 * tutorial overlay that is shown once across both viewers. They also check that a swipe opens the
 * post and that sharing writes a screenshot and offers it through a content URI. A segment is one
 * child of action_layout.
 */
package com.calmelin.android.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.Screens;
import com.calmelin.android.ui.view.post.PostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.StoryModel;

@RunWith(RobolectricTestRunner.class)
public class StoryViewersTest {

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    /**
     * Reads the first stored story and sets its part count only on the returned object; no
     * database write happens here.
     */
    private static StoryModel story(int count) {
        StoryModel story = InstaDatabase.getInstance(RuntimeEnvironment.getApplication()).getInstaDao()
                .getStories().get(0);
        story.setStoryCount(count);
        return story;
    }

    private static <T extends Activity> T open(Class<T> viewer, StoryModel story) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("storyModel", story);
        return Robolectric.buildActivity(viewer, intent).setup().get();
    }

    private static int segments(Activity viewer) {
        return ((ViewGroup) viewer.findViewById(R.id.action_layout)).getChildCount();
    }

    @Test
    public void otherViewerShowsTheStoryAndOpensItsPostOnSwipeUp() {
        StoryModel story = story(5);
        StoryOtherActivity viewer = open(StoryOtherActivity.class, story);
        assertEquals("justinbieber", ((TextView) viewer.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("1hr", ((TextView) viewer.findViewById(R.id.txt_time)).getText().toString());
        // A storyCount of 5 gives 5 segments.
        assertEquals(5, segments(viewer));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.secondary_menu).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.lyt_overlay).getVisibility());

        // The fling must open PostActivity with the story id as "id" and hide the overlay.
        Screens.fling(viewer, 400, 100);
        Intent post = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(story.getId(), post.getStringExtra("id"));
        assertEquals(View.GONE, viewer.findViewById(R.id.lyt_overlay).getVisibility());
    }

    @Test
    public void bothViewersDrawOneSegmentPerPart() {
        // A count of 0 still draws one segment, while counts of 1 and 3 draw that many, in either
        // viewer.
        assertEquals(1, segments(open(StoryOtherActivity.class, story(0))));
        assertEquals(3, segments(open(StoryOtherActivity.class, story(3))));
        assertEquals(3, segments(open(StoryYourActivity.class, story(3))));
        assertEquals(1, segments(open(StoryYourActivity.class, story(1))));
    }

    @Test
    public void tutorialShowsOnceAcrossBothViewers() {
        // Within one test, the first viewer opened shows the overlay and each later one hides it,
        // whichever class it is. The seen state is therefore shared by both viewers.
        assertEquals(View.VISIBLE, open(StoryYourActivity.class, story(2)).findViewById(R.id.lyt_overlay).getVisibility());
        assertEquals(View.GONE, open(StoryOtherActivity.class, story(2)).findViewById(R.id.lyt_overlay).getVisibility());
        assertEquals(View.GONE, open(StoryYourActivity.class, story(2)).findViewById(R.id.lyt_overlay).getVisibility());
    }

    @Test
    public void shareWritesAScreenshotAndOffersItsContentUri() throws Exception {
        // Called before the viewer is opened, ahead of any share.
        Screens.shareFromPublicFolders();
        StoryYourActivity viewer = open(StoryYourActivity.class, story(2));
        viewer.findViewById(R.id.btn_share).performClick();
        // The chooser intent is only read after a 500 ms wait.
        Screens.waitFor(500);

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.calmelin.android.provider", stream.getAuthority());
        // Maps the content path back to a file. For example, /external/x.png becomes x.png under
        // the external storage directory, and a length above 0 shows bytes were written.
        File shot = new File(Environment.getExternalStorageDirectory(),
                stream.getPath().substring("/external/".length()));
        assertTrue(shot.length() > 0);
    }
}
