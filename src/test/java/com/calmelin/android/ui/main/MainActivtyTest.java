/*
 * Drives the main activity under Robolectric through its story list, drawer, store links, floating
 * button, new-post dialog, ad counter and title font. Most tests build the activity with setup and
 * idle the main looper before touching views. Started activities are read one intent at a time
 * from the shadow, and each read consumes that intent, so the asserts within a test must follow
 * the order of the clicks. Preference values written before setup choose the hint and ad-counter
 * paths under test.
 */
package com.calmelin.android.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.Screens;
import com.calmelin.android.ui.story.StoryOtherActivity;
import com.calmelin.android.ui.story.StoryYourActivity;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;
import com.calmelin.android.ui.view.post.PostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.PreferenceHelper;
import unnamed.StoryModel;

@RunWith(RobolectricTestRunner.class)
public class MainActivtyTest {

    @After
    public void tearDown() throws Exception {
        Databases.reset();
    }

    /**
     * setup takes the activity through create, start and resume. Idling the main looper afterwards
     * lets queued work finish before a test reads views.
     */
    private static MainActivty start() {
        MainActivty main = Robolectric.buildActivity(MainActivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Pops the next started intent and returns its target class name, or null when nothing was
     * started since the last pop. Two calls in a row see different intents.
     */
    private static String nextActivity(MainActivty main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeListOpensEachStoryInItsViewerAndDeletes() {
        // Adds a story with myProfile set next to the seeded one, giving 2 rows. Index 0 is
        // expected to be the seeded story, which opens StoryOtherActivity, and index 1 the own
        // story, which opens StoryYourActivity.
        StoryModel own = new StoryModel();
        own.setId("own");
        own.setMyProfile(true);
        InstaDatabase.getInstance(RuntimeEnvironment.getApplication()).getInstaDao().insertStory(own);
        MainActivty main = start();
        RecyclerView list = main.findViewById(R.id.storiesList);
        assertEquals(2, list.getChildCount());

        list.getChildAt(0).performClick();
        assertEquals(StoryOtherActivity.class.getName(), nextActivity(main));
        list.getChildAt(1).performClick();
        Intent yours = shadowOf(main).getNextStartedActivity();
        assertEquals(StoryYourActivity.class.getName(), yours.getComponent().getClassName());
        assertEquals("own", ((StoryModel) yours.getSerializableExtra("storyModel")).getId());

        // A long press on the own story shows a dialog whose updateStory button sends that same
        // story to CreateStoryActivity.
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.updateStory).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateStoryActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("own", ((StoryModel) update.getSerializableExtra("storyModel")).getId());

        // A second long press shows a fresh dialog, so getLatestDialog returns the new one.
        // deleteStory must remove the row from both the list and the database: 2 become 1 once the
        // looper is idled.
        list.getChildAt(1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteStory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals(1, InstaDatabase.getInstance(main).getInstaDao().getStories().size());
    }

    @Test
    public void addStoryHintComesAfterTheFourthBind() {
        // Starting from 3, setup is expected not to show the add-story hint. One more pause and
        // resume brings the stored count to 4, and only then is the hint on screen.
        PreferenceHelper.getPreferences().edit().putInt("isFirstMain", 3).apply();
        ActivityController<MainActivty> controller = Robolectric.buildActivity(MainActivty.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivty main = controller.get();
        String hint = main.getString(R.string.add_story);
        assertFalse(Screens.showsText(main, hint));

        // pause().resume() steps the same activity instance through onPause and onResume without
        // recreating it, so views found earlier stay valid.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, PreferenceHelper.getPreferences().getInt("isFirstMain", 0));
        assertTrue(Screens.showsText(main, hint));
    }

    /** The drawer slides only while it is drawn: draw a frame every 20 ms. */
    private static void animateForOneSecond(MainActivty main) {
        // A 1x1 bitmap is enough, because only the draw call is needed, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 50 steps of 20 ms add up to one second of looper time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            main.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void drawerOpensFromTheMenuAndClosesAfterATap() {
        MainActivty main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The menu click only starts the slide; the open check holds after the drawn frames.
        main.findViewById(R.id.menu).performClick();
        animateForOneSecond(main);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // The About tap must both start AboutActivity and close the drawer. isDrawerVisible being
        // false a second later means the drawer has fully slid away, not just begun closing.
        main.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), nextActivity(main));
        animateForOneSecond(main);
        assertFalse(drawer.isDrawerVisible(Gravity.LEFT));
    }

    /**
     * Registers an activity that answers ACTION_VIEW with the DEFAULT category for one scheme. For
     * example, "market" registers component handler.market/handler.market.Main.
     */
    private static void handle(String scheme) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName handler = new ComponentName("handler." + scheme, "handler." + scheme + ".Main");
        shadowOf(pm).addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(pm).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void storeLinksUseTheStoreAppElseTheWebPage() {
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so which link the app falls back to becomes visible.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        handle("https");
        MainActivty main = start();

        // With only https handled, apps and rate are expected to open the Play Store web pages.
        main.findViewById(R.id.apps).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.socialprank.android",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.rate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.repoststory.android",
                shadowOf(main).getNextStartedActivity().getDataString());

        handle("market");
        main.findViewById(R.id.share).performClick();
        assertEquals("market://details?id=com.calmelin.android",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.apps).performClick();
        assertEquals("market://details?id=com.socialprank.android",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void fabAndStoryDialogOpenTheEditors() {
        MainActivty main = start();
        // The floating button opens the story editor directly, with no dialog.
        main.findViewById(R.id.fab).performClick();
        assertEquals(CreateStoryActivity.class.getName(), nextActivity(main));

        main.findViewById(R.id.newPost).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // viewDraft must dismiss the dialog and start nothing.
        dialog.findViewById(R.id.viewDraft).performClick();
        assertFalse(dialog.isShowing());
        assertNull(nextActivity(main));

        // Each newPost tap shows a new dialog. addNewStory dismisses it and opens PostActivity
        // with no "id" extra.
        main.findViewById(R.id.newPost).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addNewStory).performClick();
        assertFalse(dialog.isShowing());
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertNull(post.getStringExtra("id"));
    }

    @Test
    public void everySeventhResumeRequestsAnAdAndResetsTheCounter() {
        // Trace: starting at 5, the resume during setup stores 6. The next resume is the seventh
        // counted one and must store 0 instead of 7. The one after that stores 1.
        PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", 5).apply();
        ActivityController<MainActivty> controller = Robolectric.buildActivity(MainActivty.class).setup();
        assertEquals(6, PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0));
        controller.pause().resume();
        assertEquals(0, PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0));
        controller.pause().resume();
        assertEquals(1, PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0));
    }

    @Test
    public void titleIsDrawnInTheBillabongFont() {
        MainActivty main = start();
        TextView title = main.findViewById(R.id.title);
        // The shadow's font description carries the asset path the title typeface was loaded from,
        // used here as its family name.
        assertEquals("fonts/Billabong.ttf",
                shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }
}
