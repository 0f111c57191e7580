/*
 * Drives PostActivity under Robolectric: open builds it from an Intent that carries a story id as
 * the "id" extra, or no extra for a post not yet stored, runs it through setup and drains the main
 * looper, and each test then clicks views and checks shown text, toasts, dialogs, started Intents,
 * database rows or files. All tests read and write one store through Databases.dao(), and most
 * expect a story to be present before they insert anything.
 */
package com.calmelin.android.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.calmelin.android.R;
import com.calmelin.android.db.Databases;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.Screens;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;
import com.calmelin.android.ui.view.createuser.CreateUserActivity;
import com.calmelin.android.ui.view.post.PostActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import unnamed.PostModel;
import unnamed.StoryModel;
import unnamed.UserModel;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, passed or failed, so Databases.reset runs between any
        // two tests.
        Databases.reset();
    }

    private static String seededStoryId() {
        // Takes the first story the dao lists; no test that calls this inserts a story, so the 2
        // likes and 2 tagged users checked on it must already be in the store.
        return Databases.dao().getStories().get(0).getId();
    }

    static PostActivity open(String storyId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class);
        // Only a non-null id is put in, so open(null) gives an Intent with no "id" extra, which
        // the tests use for a new post.
        if (storyId != null) {
            intent.putExtra("id", storyId);
        }
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs work posted during startup before any assertion reads the views.
        PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return post;
    }

    private static String likes(PostActivity post) {
        return ((TextView) post.findViewById(R.id.count_text)).getText().toString();
    }

    @Test
    public void storyPostShowsItsLikesAndTaggedUsers() {
        PostActivity post = open(seededStoryId());
        assertEquals("2", likes(post));
        assertEquals("2", ((TextView) post.findViewById(R.id.total_text)).getText().toString());
        RecyclerView users = post.findViewById(R.id.recycler_view);
        assertEquals(2, users.getAdapter().getItemCount());
    }

    @Test
    public void withoutASetCountTheLikesAreTheTaggedUsers() {
        StoryModel story = new StoryModel();
        story.setId("s");
        Databases.dao().insertStory(story);
        // Post "p" belongs to story "s" and is given null for the like count, so the shown likes
        // come from users tagged on "p": none yet, so "0".
        Databases.dao().insertPost(new PostModel("p", "pic", null, "s"));
        assertEquals("0", likes(open("s")));

        UserModel user = new UserModel();
        user.setId("u");
        user.setPostId("p");
        Databases.dao().insertUser(user);
        // Each open builds a new activity, so this one reads the user inserted above and shows 1.
        assertEquals("1", likes(open("s")));
    }

    @Test
    public void newPostIsStoredOnceItsPictureIsPickedAndThenTakesUsers() {
        Screens.grantPictures();
        PostActivity post = open(null);
        // With no picture picked yet, the click only shows the no_save_before_usertag toast and
        // starts no activity.
        post.findViewById(R.id.add_user_btn).performClick();
        assertEquals(post.getString(R.string.no_save_before_usertag), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());

        Screens.pick(post, R.id.camera_layout, "content://pictures/post.png");
        post.findViewById(R.id.add_user_btn).performClick();
        Intent addUser = shadowOf(post).getNextStartedActivity();
        assertEquals(CreateUserActivity.class.getName(), addUser.getComponent().getClassName());
        // The postId extra handed to CreateUserActivity names the row stored once the picture was
        // picked, and that row must hold the picked Uri as picUrl.
        String postId = addUser.getStringExtra("postId");
        assertEquals("content://pictures/post.png", postPicture(postId));
    }

    /** A new post belongs to no story: its row is read by its id. */
    private static String postPicture(String postId) {
        Cursor cursor = InstaDatabase.getInstance(RuntimeEnvironment.getApplication())
                .query("SELECT picUrl FROM PostModel WHERE id=?", new Object[] {postId});
        cursor.moveToFirst();
        // Only picUrl is selected, so it is column 0.
        String picture = cursor.getString(0);
        cursor.close();
        return picture;
    }

    @Test
    public void linkDialogSetsTheLikesOrOpensTheStoryEditor() {
        String storyId = seededStoryId();
        PostActivity post = open(storyId);

        post.findViewById(R.id.link_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number_input)).setText("many");
        // "many" is not a number, so the click gives the wrong_input toast and the stored like
        // count stays at 2.
        dialog.findViewById(R.id.like_button).performClick();
        assertEquals(post.getString(R.string.wrong_input), ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(2L), Databases.dao().getPostByStoryId(storyId).getLikeCount());

        post.findViewById(R.id.link_btn).performClick();
        // Each click on link_btn opens a new dialog, so the latest one is fetched again before
        // typing.
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.number_input)).setText("42");
        dialog.findViewById(R.id.like_button).performClick();
        assertEquals("42", likes(post));
        assertEquals(Long.valueOf(42L), Databases.dao().getPostByStoryId(storyId).getLikeCount());

        post.findViewById(R.id.link_btn).performClick();
        // The dialog's other button leaves the likes as they are and starts CreateStoryActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.link_button).performClick();
        assertEquals(CreateStoryActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveWritesAPictureAndShareOffersItsContentUri() throws Exception {
        Screens.shareFromPublicFolders();
        PostActivity post = open(seededStoryId());
        post.findViewById(R.id.save_btn).performClick();
        assertEquals(post.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        // Saving must leave exactly one non-empty file in the public Pictures folder.
        File[] pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);

        post.findViewById(R.id.share_btn).performClick();
        Screens.waitFor(500);
        Intent chooser = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.calmelin.android.provider", stream.toString().substring(0, 39));
    }

    @Test
    public void saveAndShareThatCannotWriteSaySoAndShareNothing() throws Exception {
        Screens.shareFromPublicFolders();
        // Each folder leads where no file can be made, as on storage that takes no writes.
        for (String folder : new String[] {Environment.DIRECTORY_PICTURES, ".nomedia"}) {
            File path = Environment.getExternalStoragePublicDirectory(folder);
            // The path is deleted first because createSymbolicLink throws
            // FileAlreadyExistsException when the path exists.
            path.delete();
            Files.createSymbolicLink(path.toPath(), Paths.get("/proc/self"));
        }
        PostActivity post = open(seededStoryId());
        post.findViewById(R.id.save_btn).performClick();
        assertEquals(post.getString(R.string.photo_not_saved), ShadowToast.getTextOfLatestToast());

        // Cleared so the next assertion cannot pass on the toast left by the save above.
        ShadowToast.reset();
        post.findViewById(R.id.share_btn).performClick();
        Screens.waitFor(500);
        assertEquals(post.getString(R.string.photo_not_saved), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    public void swipeDownGoesBack() {
        PostActivity post = open(seededStoryId());
        // The tap takes the hint away; the post must still be open afterwards, so a close can only
        // come from the fling.
        Screens.tapText(post, post.getString(R.string.add_user_desc));
        assertFalse(post.isFinishing());
        // From the likes row down: the picture above it takes taps, not swipes.
        Screens.fling(post, 310, 460);
        // Drains the main looper so the finish caused by the fling has run before isFinishing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());
    }

    @Test
    public void linkHintComesFromTheThirdOpening() {
        // Hint state carries over between openings within one test: the first shows the add-user
        // hint and no link hint, the second (not kept) shows no link hint, and the third shows the
        // link hint without the add-user one.
        PostActivity first = open(null);
        assertTrue(Screens.showsText(first, first.getString(R.string.add_user_desc)));
        assertFalse(Screens.showsText(first, first.getString(R.string.link_desc)));
        assertFalse(Screens.showsText(open(null), first.getString(R.string.link_desc)));
        PostActivity third = open(null);
        assertFalse(Screens.showsText(third, first.getString(R.string.add_user_desc)));
        assertTrue(Screens.showsText(third, first.getString(R.string.link_desc)));
    }
}
