/*
 * Exercises the story editor under Robolectric. It covers creating a story from pictures, text and
 * two switches; rejecting a bad title or value with a toast; and editing a story passed in as
 * "storyModel". It also covers the permission detour when a picture is picked without access, and
 * the user search against a local UserSearchServer. The search tests write the server's address to
 * the "searchUrl" preference before the editor is built, and keep the server in a field so
 * tearDown can stop it.
 */
package com.calmelin.android.ui.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.ui.Screens;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import unnamed.PermissionActivity;
import unnamed.PreferenceHelper;
import unnamed.StoryModel;
import unnamed.UserSearchServer;

@RunWith(RobolectricTestRunner.class)
public class CreateStoryActivityTest {

    /**
     * Set only by the search tests and null in the others, which is why tearDown checks it first.
     */
    private UserSearchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        Databases.reset();
    }

    /**
     * Fills title, description and value. The value field is the one held to a maximum, and an
     * empty value is accepted when creating.
     */
    private static void fill(Activity editor, String title, String description, String value) {
        ((EditText) editor.findViewById(R.id.title_input)).setText(title);
        ((EditText) editor.findViewById(R.id.description_input)).setText(description);
        ((EditText) editor.findViewById(R.id.value_input)).setText(value);
    }

    @Test
    public void newStorySavesStoryAndPostThenOpensItsViewer() {
        // Picture access is granted before the editor is built, so picking goes straight to the
        // picker results.
        Screens.grantPictures();
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class).setup().get();
        // The story picture and the cover come from two separate picks. The cover is later
        // expected both as the story's userPicUrl and as its post's picUrl.
        Screens.pick(editor, R.id.story_image_container, "content://pictures/face.png");
        Screens.pick(editor, R.id.cover_image_container, "content://pictures/cover.png");
        // The value is left empty here, yet the saved story still gets a storyCount of 1.
        fill(editor, "trip", "2h", "");
        ((Switch) editor.findViewById(R.id.close_friend_switch)).setChecked(true);
        ((Switch) editor.findViewById(R.id.own_story_switch)).setChecked(true);
        editor.findViewById(R.id.submit_story).performClick();

        // The seeded story plus the new one makes 2, with the new one at index 1. The close-friend
        // switch is stored as isVerified and the own-story switch as myProfile.
        List<StoryModel> stories = Databases.dao().getStories();
        assertEquals(2, stories.size());
        StoryModel saved = stories.get(1);
        assertEquals("trip", saved.getName());
        assertEquals("2h", saved.getTime());
        assertEquals(1, saved.getStoryCount());
        assertEquals("content://pictures/face.png", saved.getPicUrl());
        assertEquals("content://pictures/cover.png", saved.getUserPicUrl());
        assertTrue(saved.isVerified());
        assertTrue(saved.getMyProfile());
        assertEquals("content://pictures/cover.png", Databases.dao().getPostByStoryId(saved.getId()).getPicUrl());

        // A story saved with own-story on opens in StoryYourActivity, and the editor finishes.
        Intent viewer = shadowOf(editor).getNextStartedActivity();
        assertEquals(StoryYourActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(saved.getId(), ((StoryModel) viewer.getSerializableExtra("storyModel")).getId());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyTitleOrTooLargeValueSavesNothing() {
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class).setup().get();
        // An empty title is rejected first, with the enter_title toast.
        fill(editor, "", "2h", "3");
        editor.findViewById(R.id.submit_story).performClick();
        assertEquals(editor.getString(R.string.enter_title), ShadowToast.getTextOfLatestToast());

        // 101 is rejected with the max_female_age toast.
        fill(editor, "trip", "2h", "101");
        editor.findViewById(R.id.submit_story).performClick();
        assertEquals(editor.getString(R.string.max_female_age), ShadowToast.getTextOfLatestToast());

        // Clearing toasts means the next assert can pass only on a toast from the following
        // submit, not the one left over from 101.
        ShadowToast.reset();
        // 99999999999 is larger than the int maximum of 2147483647, and it must still end in the
        // same toast.
        fill(editor, "trip", "2h", "99999999999");
        editor.findViewById(R.id.submit_story).performClick();
        assertEquals(editor.getString(R.string.max_female_age), ShadowToast.getTextOfLatestToast());

        // After all three rejections, only the seeded story is stored and the editor is still
        // open.
        assertEquals(1, Databases.dao().getStories().size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editingShowsTheStoryAndUpdatesItAndItsPost() {
        Screens.grantPictures();
        // The form must show the seeded story's name, a value of 5 and close-friend on.
        StoryModel seeded = Databases.dao().getStories().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateStoryActivity.class)
                .putExtra("storyModel", seeded);
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class, intent).setup().get();
        assertEquals("justinbieber", ((EditText) editor.findViewById(R.id.title_input)).getText().toString());
        assertEquals("5", ((EditText) editor.findViewById(R.id.value_input)).getText().toString());
        assertTrue(((Switch) editor.findViewById(R.id.close_friend_switch)).isChecked());

        ((EditText) editor.findViewById(R.id.title_input)).setText("renamed");
        // Only the cover changes. The story picture must stay as seeded, while the new cover goes
        // to both userPicUrl and the post's picUrl.
        Screens.pick(editor, R.id.cover_image_container, "content://pictures/new-cover.png");
        editor.findViewById(R.id.submit_story).performClick();

        List<StoryModel> stories = Databases.dao().getStories();
        // Still one story, so the edit replaces the stored story rather than adding one.
        assertEquals(1, stories.size());
        assertEquals("renamed", stories.get(0).getName());
        assertEquals(seeded.getPicUrl(), stories.get(0).getPicUrl());
        assertEquals("content://pictures/new-cover.png", stories.get(0).getUserPicUrl());
        assertEquals("content://pictures/new-cover.png", Databases.dao().getPostByStoryId(seeded.getId()).getPicUrl());
        // The edited seeded story opens StoryOtherActivity, unlike the own story in the create
        // test.
        assertEquals(StoryOtherActivity.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsDeniedAndOpensNoPicker() {
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class).setup().get();
        // Without a grant, tapping the story picture first starts PermissionActivity with a
        // "permissions" array.
        editor.findViewById(R.id.story_image_container).performClick();
        Intent ask = shadowOf(editor).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());

        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] permissions = ask.getStringArrayExtra("permissions");
        // Three answers with one -1 (denied) among grants of 0; that single denial must give the
        // "Denied" toast.
        asking.onRequestPermissionsResult(1, permissions, new int[] {0, -1, 0});
        assertEquals("Denied", ShadowToast.getTextOfLatestToast());
        // The system's permission screen was asked, and no picker came after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(editor).getNextStartedActivity().getAction());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void searchFillsTheFormFromThePickedUser() throws Exception {
        server = new UserSearchServer(0);
        server.start();
        // Written before the editor is built, so the editor searches at the server's address.
        PreferenceHelper.getPreferences().edit().putString("searchUrl", server.searchUrl()).apply();
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class).setup().get();
        editor.findViewById(R.id.search_button).performClick();
        EditText query = editor.findViewById(R.id.search_input);
        RecyclerView results = editor.findViewById(R.id.search_recycler);

        // "an" must bring two results within 1.5 s and leave the loading view gone.
        query.setText("an");
        Screens.waitFor(1500);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(View.GONE, editor.findViewById(R.id.loading_view).getVisibility());

        // A query of only spaces must keep the earlier two results rather than replace them.
        query.setText("   ");
        Screens.waitFor(1000);
        assertEquals(2, results.getAdapter().getItemCount());

        // Measuring and laying out the list gives it a size, so it creates child views for
        // getChildAt to return.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        // Picking a user fills the title with its user name and the description with
        // follow_story_desc. It also turns close-friend on, then empties and hides the results.
        results.getChildAt(0).performClick();
        assertEquals("anna.rivers", ((EditText) editor.findViewById(R.id.title_input)).getText().toString());
        assertEquals(editor.getString(R.string.follow_story_desc),
                ((EditText) editor.findViewById(R.id.description_input)).getText().toString());
        assertTrue(((Switch) editor.findViewById(R.id.close_friend_switch)).isChecked());
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void searchAnswerThatIsNoUserListLeavesTheListEmpty() throws Exception {
        server = new UserSearchServer(0);
        server.start();
        // The server's pictures answer 200 with a body that is not JSON.
        PreferenceHelper.getPreferences().edit()
                .putString("searchUrl", server.searchUrl().replace("search?query=", "pictures/")).apply();
        CreateStoryActivity editor = Robolectric.buildActivity(CreateStoryActivity.class).setup().get();
        editor.findViewById(R.id.search_button).performClick();
        ((EditText) editor.findViewById(R.id.search_input)).setText("an");
        // A body that is not JSON must leave 0 results and the loading view gone, so a failed
        // answer still ends loading.
        Screens.waitFor(1500);
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.search_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, editor.findViewById(R.id.loading_view).getVisibility());
    }
}
