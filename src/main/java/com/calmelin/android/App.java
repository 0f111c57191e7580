/*
 * Runs once per process start as the Application: it keeps the application context in a static
 * field, starts the Mobile Ads SDK, seeds the local Room database on first launch, bumps a launch
 * counter in preferences and subscribes the device to the "all" Firebase messaging topic. The
 * seeding writes go through the shared InstaDatabase instance on the calling thread, which that
 * database's builder allows.
 */
package com.calmelin.android;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.calmelin.android.db.InstaDatabase;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.UUID;

import unnamed.InitCallback;
import unnamed.PostModel;
import unnamed.StoryModel;
import unnamed.UserModel;
import unnamed.PreferenceHelper;

public class App extends Application {

    /**
     * Set in onCreate, so getContext returns null if called before the application has been
     * created.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    /**
     * Builds a URI that points at a packaged drawable by its resource id, so seeded rows can store
     * image locations as plain strings.
     */
    private static Uri getResourceUri(int id) {
        return Uri.parse("android.resource://com.calmelin.android/" + id);
    }

    // Inserts demo users, a story and a post on the first launch only
    private void seedInitialData() {

        if (PreferenceHelper.getPreferences().getBoolean("isFirstLaunch2", false)) {
            return;
        }

        // The flag is written before any insert, so if an insert throws, the catch below swallows
        // the error and seeding is not tried again on later launches.
        PreferenceHelper.getPreferences().edit().putBoolean("isFirstLaunch2", true).apply();

        try {
            UserModel userModel = new UserModel();
            // Both seeded users get this same postId, and the post below passes the same value as
            // its first constructor argument.
            userModel.setPostId("idkendall");
            userModel.setId(UUID.randomUUID().toString());
            userModel.setName("kendalljenner");
            userModel.setDesc("Kendall Jenner");
            userModel.setProfilePic(getResourceUri(R.drawable.kendall).toString());
            userModel.setVerified(true);
            InstaDatabase.getInstance(this).getInstaDao().insertUser(userModel);

            UserModel userModel2 = new UserModel();
            userModel2.setPostId("idkendall");
            userModel2.setId(UUID.randomUUID().toString());
            userModel2.setName("aleyna");
            userModel2.setDesc("Aleyna Tilki");
            userModel2.setProfilePic(getResourceUri(R.drawable.aleyna).toString());
            userModel2.setVerified(true);
            InstaDatabase.getInstance(this).getInstaDao().insertUser(userModel2);

            StoryModel storyModel = new StoryModel();
            storyModel.setId(UUID.randomUUID().toString());
            storyModel.setMyProfile(false);
            storyModel.setName("justinbieber");
            storyModel.setPicUrl(getResourceUri(R.drawable.justinbieber).toString());
            storyModel.setUserPicUrl(getResourceUri(R.drawable.justinbieber2).toString());
            storyModel.setTime("1hr");
            storyModel.setStoryCount(5);
            storyModel.setVerified(true);
            InstaDatabase.getInstance(this).getInstaDao().insertStory(storyModel);

            // The post is linked to the story through the story's generated id, so the story must
            // be built and given its id before this line.
            PostModel postModel = new PostModel("idkendall",
                    getResourceUri(R.drawable.justinbieber).toString(), 2L,
                    storyModel.getId());
            InstaDatabase.getInstance(this).getInstaDao().insertPost(postModel);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        MobileAds.initialize(this, new InitCallback());
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        seedInitialData();

        // Counts process starts: with no stored value the first start stores 1, the next 2, and so
        // on.
        int adsCounter = PreferenceHelper.getPreferences().getInt("adsCounter", 0) + 1;
        PreferenceHelper.getPreferences().edit().putInt("adsCounter", adsCounter).apply();

        FirebaseMessaging.getInstance().subscribeToTopic("all");

    }
}
