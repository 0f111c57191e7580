/*
 * Tests the user editor that attaches users to a post. It covers creating a user with picture,
 * name, bio and switch; rejecting an empty name; and editing a user passed as "userModel" while
 * keeping its date and picture. It also covers filling the form from a search against
 * UserSearchServer, and the post screen's user list, opened through PostActivityTest.open, where a
 * tap edits and a long press deletes. New users are tied to the "postId" extra and read back with
 * getUsersByPostId.
 */
package com.calmelin.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.ui.Screens;
import com.calmelin.android.ui.view.createuser.CreateUserActivity;
import com.calmelin.android.ui.view.post.PostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import unnamed.PreferenceHelper;
import unnamed.UserModel;
import unnamed.UserSearchServer;

@RunWith(RobolectricTestRunner.class)
public class CreateUserActivityTest {

    /**
     * Set only by the search tests; tearDown stops it when present.
     */
    private UserSearchServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        Databases.reset();
    }

    private static CreateUserActivity open(Intent intent) {
        return Robolectric.buildActivity(CreateUserActivity.class, intent).setup().get();
    }

    /**
     * A new-user intent carries only "postId", with no "userModel".
     */
    private static Intent forPost(String postId) {
        return new Intent(RuntimeEnvironment.getApplication(), CreateUserActivity.class).putExtra("postId", postId);
    }

    private static void fill(CreateUserActivity editor, String name, String bio) {
        ((EditText) editor.findViewById(R.id.name_field)).setText(name);
        ((EditText) editor.findViewById(R.id.bio_field)).setText(bio);
    }

    @Test
    public void newUserIsSavedWithThePostAndToday() {
        Screens.grantPictures();
        CreateUserActivity editor = open(forPost("p"));
        // For a new user, the three startHidden views start gone.
        assertEquals(View.GONE, editor.findViewById(R.id.startHidden1).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.startHidden2).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.startHidden3).getVisibility());

        Screens.pick(editor, R.id.photo_layout, "content://pictures/me.png");
        fill(editor, "sam", "Sam Hill");
        ((Switch) editor.findViewById(R.id.toggle_switch)).setChecked(true);
        // Taken just before saving. The saved date may be up to 1000 ms earlier than this and
        // still pass.
        long before = System.currentTimeMillis();
        editor.findViewById(R.id.save_user).performClick();

        List<UserModel> users = Databases.dao().getUsersByPostId("p");
        assertEquals(1, users.size());
        UserModel saved = users.get(0);
        assertEquals("sam", saved.getName());
        assertEquals("Sam Hill", saved.getDesc());
        assertEquals("content://pictures/me.png", saved.getProfilePic());
        assertTrue(saved.isVerified());
        assertTrue(saved.getDate().getTime() >= before - 1000);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void emptyNameSavesNothing() {
        CreateUserActivity editor = open(forPost("p"));
        fill(editor, "", "bio");
        editor.findViewById(R.id.save_user).performClick();
        // An empty name gives the alert toast, stores nothing and leaves the editor open.
        assertEquals(editor.getString(R.string.alert), ShadowToast.getTextOfLatestToast());
        assertTrue(Databases.dao().getUsersByPostId("p").isEmpty());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void editingUpdatesTheUserAndKeepsItsDate() {
        // A user stored with a date 1000 ms after the epoch and an old picture. The edit changes
        // only the name and bio.
        UserModel user = new UserModel();
        user.setId("u");
        user.setPostId("p");
        user.setName("old");
        user.setProfilePic("content://pictures/old.png");
        user.setDate(new Date(1000L));
        Databases.dao().insertUser(user);

        CreateUserActivity editor = open(new Intent(RuntimeEnvironment.getApplication(), CreateUserActivity.class)
                .putExtra("userModel", user));
        assertEquals("old", ((EditText) editor.findViewById(R.id.name_field)).getText().toString());
        fill(editor, "new", "bio");
        editor.findViewById(R.id.save_user).performClick();

        List<UserModel> users = Databases.dao().getUsersByPostId("p");
        assertEquals(1, users.size());
        assertEquals("new", users.get(0).getName());
        // The date stays at 1000 ms, so an edit keeps the original date instead of setting today.
        assertEquals(new Date(1000L), users.get(0).getDate());
        assertEquals("content://pictures/old.png", users.get(0).getProfilePic());
    }

    @Test
    public void searchFillsTheFormFromThePickedUser() throws Exception {
        server = new UserSearchServer(0);
        server.start();
        PreferenceHelper.getPreferences().edit().putString("searchUrl", server.searchUrl()).apply();
        CreateUserActivity editor = open(forPost("p"));
        editor.findViewById(R.id.search_trigger).performClick();
        ((EditText) editor.findViewById(R.id.search_field)).setText("chloe");
        // "chloe" must return results within 1.5 s.
        Screens.waitFor(1500);

        RecyclerView results = editor.findViewById(R.id.user_list);
        // Layout gives the list real child views to click.
        results.measure(0, 0);
        results.layout(0, 0, 480, 800);
        results.getChildAt(0).performClick();
        // The picked user's user name goes to the name field and its full name to the bio. The
        // toggle turns on, and the results are cleared.
        assertEquals("chloe.kim", ((EditText) editor.findViewById(R.id.name_field)).getText().toString());
        assertEquals("Chloe Kim", ((EditText) editor.findViewById(R.id.bio_field)).getText().toString());
        assertTrue(((Switch) editor.findViewById(R.id.toggle_switch)).isChecked());
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void searchAnswerThatIsNoUserListSaysTheSearchFailed() throws Exception {
        server = new UserSearchServer(0);
        server.start();
        // The server's pictures answer 200 with a body that is not JSON.
        PreferenceHelper.getPreferences().edit()
                .putString("searchUrl", server.searchUrl().replace("search?query=", "pictures/")).apply();
        CreateUserActivity editor = open(forPost("p"));
        editor.findViewById(R.id.search_trigger).performClick();
        ((EditText) editor.findViewById(R.id.search_field)).setText("chloe");
        Screens.waitFor(1500);
        // Unlike the story editor, a body that is not JSON here gives the
        // report_generation_error_message toast.
        assertEquals(editor.getString(R.string.report_generation_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) editor.findViewById(R.id.user_list)).getAdapter().getItemCount());
    }

    @Test
    public void postListEditsOnTapAndDeletesOnLongPress() {
        // The post screen for the seeded story must list 2 users, whose post id is read later as
        // "idkendall".
        String storyId = Databases.dao().getStories().get(0).getId();
        PostActivity post = PostActivityTest.open(storyId);
        RecyclerView users = post.findViewById(R.id.recycler_view);
        assertEquals(2, users.getChildCount());

        users.getChildAt(0).performClick();
        Intent edit = shadowOf(post).getNextStartedActivity();
        assertEquals(CreateUserActivity.class.getName(), edit.getComponent().getClassName());
        // The tapped user is kept so the test can check that the long press removed that same
        // user.
        UserModel tapped = (UserModel) edit.getSerializableExtra("userModel");

        // A long press deletes with no dialog. After idling, one row and one stored user remain,
        // with a different id from the tapped one.
        users.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, users.getChildCount());
        assertEquals(1, Databases.dao().getUsersByPostId("idkendall").size());
        assertFalse(tapped.getId().equals(Databases.dao().getUsersByPostId("idkendall").get(0).getId()));
    }
}
