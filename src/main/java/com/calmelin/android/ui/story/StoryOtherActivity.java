/*
 * Shows another user's story passed as a serialized "storyModel" intent extra: onCreate inflates
 * the layout, looks up the views, and, when the extra is present, fills the two images, the two
 * texts, one menu panel and one progress segment per story item. Tapping either menu panel
 * captures the content area as a PNG and offers it through a share chooser using a FileProvider
 * URI. Every touch goes to a GestureDetector built with this activity, whose openPostActivity
 * opens the post screen with a shared-element transition. Each resume advances an ad counter
 * stored under the same preference key as StoryYourActivity, and a "storyTutorial" preference
 * limits the tutorial overlay to the first visit.
 */
package com.calmelin.android.ui.story;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;
import com.calmelin.android.ui.view.post.PostActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.StoryModel;
import unnamed.SwipeGestureListener;
import unnamed.PreferenceHelper;
import unnamed.StoryListener;

public class StoryOtherActivity extends AppCompatActivity implements StoryListener, View.OnClickListener {


    private LinearLayout segmentsLayout;
    private View loadingView;
    /**
     * Only one of these panels is made visible by bindStory, chosen by the story's getMyProfile
     * flag; both trigger the screenshot share on click.
     */
    private RelativeLayout primaryPanel, secondaryPanel;
    private ImageView profileImage, backgroundImage;
    private TextView titleText;
    private TextView subtitleText;
    private View tutorialView;

    /**
     * Null until initSwipeHandler runs in onCreate; onTouchEvent dereferences it without a check.
     */
    private GestureDetector swipeHandler = null;


    /**
     * Needs bindViews to have run first, since every view field used here is set there. Null
     * picture URLs and texts are replaced by empty strings before they reach Glide or the text
     * views.
     */
    private void bindStory(StoryModel story) {

        Glide.with(this)
                .load(story.getPicUrl() != null ? story.getPicUrl() : "")
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_person_black_24dp))
                .into(profileImage);

        Glide.with(this)
                .load(story.getUserPicUrl() != null ? story.getUserPicUrl() : "")
                .apply(new RequestOptions().placeholder(R.drawable.ic_food))
                .into(backgroundImage);

        titleText.setText(story.getName() != null ? story.getName() : "");

        subtitleText.setText(story.getTime() != null ? story.getTime() : "");

        // The panel not chosen keeps whatever visibility the layout gives it; true picks
        // primaryPanel, false picks secondaryPanel.
        View active = story.getMyProfile() ? primaryPanel : secondaryPanel;
        active.setVisibility(View.VISIBLE);

        // Both panels route to onClick, which shares a screenshot whichever panel was tapped.
        secondaryPanel.setOnClickListener(this);
        primaryPanel.setOnClickListener(this);

        addSegments(story);
    }

    private void addSegments(StoryModel story) {
        int count = story.getStoryCount();
        // A count of zero still produces one segment; for example, a count of 3 gives one
        // first-segment view and two plain segment views.
        if (count == 0) {
            count = 1;
        }
        LinearLayout segmentsLayout = findViewById(R.id.action_layout);
        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < count; i++) {
            // Index 0 gets the first-segment layout. attachToRoot is false because addView
            // attaches the inflated view itself.
            segmentsLayout.addView(inflater.inflate(i == 0 ? R.layout.activity_story_first_segment : R.layout.activity_story_segment, segmentsLayout, false));
        }
    }

    private void showTutorialIfNeeded() {
        // The flag defaults to false, so the overlay shows on the first visit and the flag is
        // written true right away. StoryYourActivity reads the same key, so seeing the tutorial on
        // either screen suppresses it on both.
        boolean tutorial = PreferenceHelper.getPreferences().getBoolean("storyTutorial", false);
        if (!tutorial) {
            tutorialView.setVisibility(View.VISIBLE);
            PreferenceHelper.getPreferences().edit().putBoolean("storyTutorial", true).apply();
        }
    }

    private void bindViews() {
        segmentsLayout = findViewById(R.id.action_layout);
        loadingView = findViewById(R.id.lyt_loading);
        primaryPanel = findViewById(R.id.primary_menu);
        secondaryPanel = findViewById(R.id.secondary_menu);
        profileImage = findViewById(R.id.img_logo);
        backgroundImage = findViewById(R.id.img_photo);
        ImageView hiddenImage = findViewById(R.id.hidden_image);
        titleText = findViewById(R.id.txt_name);
        subtitleText = findViewById(R.id.txt_time);
        tutorialView = findViewById(R.id.lyt_overlay);
    }

    private StoryModel getStoryModel() {
        // Returns null when the launching intent has no "storyModel" extra; onCreate checks for
        // that before binding.
        return (StoryModel) getIntent().getSerializableExtra("storyModel");
    }

    private void shareImage() {

        // The loading overlay is shown before the capture and hidden once saveScreenshot returns,
        // whether or not a file was produced.
        loadingView.setVisibility(View.VISIBLE);
        // The new thread only posts a runnable back to the UI thread, so the capture, the file
        // write and the share intent all run on the main thread, where the content view is read.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final File screenShot = saveScreenshot();

                        loadingView.setVisibility(View.GONE);

                        if (screenShot == null) {
                            Toast.makeText(StoryOtherActivity.this, R.string.photo_not_saved, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The authority is the application package name plus ".provider"; it has
                        // to match a FileProvider declared for the app with paths covering the
                        // screenshot directory, or getUriForFile throws.
                        Uri imageUri = FileProvider.getUriForFile(StoryOtherActivity.this,
                                getApplicationContext().getPackageName() + ".provider", screenShot);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.share_with)));
                    }
                });
            }
        });

        thread.start();

    }

    /**
     * Captures lyt_content into a timestamped file under the ".nomedia" public directory and
     * returns that file, or null when writing failed.
     */
    private File saveScreenshot() {

        final String storagePath = Environment.getExternalStoragePublicDirectory(
                ".nomedia").getPath();
        File storageDir = new File(storagePath);

        // If the directory cannot be created, createNewFile below throws an IOException and the
        // method returns null.
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }

        final RelativeLayout container = findViewById(R.id.lyt_content);
        // With the cache enabled, getDrawingCache renders the container into a bitmap; the finally
        // block disables it again on both the success and the failure path.
        container.setDrawingCacheEnabled(true);
        final Bitmap bitmap = container.getDrawingCache();

        // The name is "ImageName" followed by the current millisecond count and ".png", so shares
        // made at different moments produce different files.
        final File imageFile =
        new File(
                storageDir,
                "ImageName"
                        + System.currentTimeMillis() + ".png");

        try {
            if(!imageFile.exists()) imageFile.createNewFile();
            final FileOutputStream outputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();
            container.invalidate();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            container.setDrawingCacheEnabled(false);
        }

        return imageFile;
    }

    private void initSwipeHandler() {
        swipeHandler = new GestureDetector(this, new SwipeGestureListener(this));
    }

    /**
     * Counts resumes in a preference shared with StoryYourActivity. Stored values 0 to 5 are
     * incremented; a stored 6 is reset to 0 and triggers an ad load. Starting from 0, resumes one
     * to six raise it to 6 and the seventh loads an ad, so one ad is requested per seven resumes.
     */
    private void showInterstitialAd() {

        final String key = "adsCounterFullStory";
        int adsCount = PreferenceHelper.getPreferences().getInt(key, 0);

        if(adsCount >= 6) {

            PreferenceHelper.getPreferences().edit().putInt(key, 0).apply();

            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("YOUR_STORY_OTHER_AD_UNIT_ID");
            final AdRequest request = new AdRequest.Builder().build();
            interstitialAd.loadAd(request);
            // show is called only from onAdLoaded, so a failed load shows nothing while the
            // counter has already been reset to 0.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });

        } else {
            adsCount++;
            PreferenceHelper.getPreferences().edit().putInt(key, adsCount).apply();
        }
    }

    @Override
    public void openPostActivity() {
        // Hides the tutorial overlay, then starts PostActivity with the story id under "id",
        // animating profileImage as the shared element named "profile".
        tutorialView.setVisibility(View.GONE);
        final Intent intent = new Intent(this, PostActivity.class);
        final ActivityOptionsCompat option =
                ActivityOptionsCompat.makeSceneTransitionAnimation(this, profileImage, "profile");
        intent.putExtra("id", getStoryModel().getId());
        startActivity(intent, option.toBundle());
    }

    @Override
    public void onDismissed() {}

    @Override
    public void onClick(View v) {
        shareImage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_other);

        bindViews();

        // Without the extra, the views keep their layout defaults and no panel is shown, no click
        // listener is set and no segments are added.
        if (getStoryModel() != null) {
            bindStory(getStoryModel());
        }


        initSwipeHandler();

        showTutorialIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from PostActivity or the share chooser, so each
        // of those also advances the ad counter.
        showInterstitialAd();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The detector's own result is ignored and true is returned, so this activity consumes
        // every touch event that reaches it.
        swipeHandler.onTouchEvent(event);
        return true;
    }

}
