/*
 * Main screen: it hosts HomeFragment in a frame and adds a left navigation drawer whose items open
 * store pages or the about screen, a button that starts story creation, and a banner ad. onCreate
 * wires the views, shows a showcase hint on the create button and requests the Firebase instance
 * token for logging. onResume shows the banner and advances a preference counter that triggers a
 * full-screen ad on every seventh resume. Drawer items close the drawer after a short delay while
 * the chosen screen starts.
 */
package com.calmelin.android.ui.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmelin.android.R;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;
import com.calmelin.android.ui.view.post.PostActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import unnamed.HomeFragment;
import unnamed.PreferenceHelper;
import unnamed.ShowcaseSize;
import unnamed.ShowcaseGravity;
import unnamed.ShowcaseShape;
import unnamed.ShowcaseView;

public class MainActivty extends AppCompatActivity {

    /**
     * Set in onCreate and used later by the menu handler and by the delayed drawer close.
     */
    private DrawerLayout drawerLayout;
    /**
     * Set in onCreate and made visible on every resume.
     */
    private AdView adView;

    /**
     * The fragment's class name serves as its tag, so each fragment class has at most one tagged
     * instance. For example, calling this twice with new HomeFragment() keeps the first instance
     * in the frame, and the second is never attached.
     */
    private void showFragment(Fragment newFragment) {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager
                .findFragmentByTag(newFragment.getClass().getName());

        if (oldFragment == null) {
            transaction.replace(R.id.frameLayout,
                    newFragment, newFragment.getClass().getName());
        } else {
            // No tag is passed here, and the existing fragment keeps the tag it already has.
            transaction.replace(R.id.frameLayout, oldFragment);
        }

        transaction.commit();
    }

    private void registerPushToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {

                        // Any failure was already printed by the failure listener, and a failed
                        // task also reaches this point and stops here.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // The token is only written to the log, under the tag "pushModelToken".
                        Log.d("pushModelToken", task.getResult().getToken());

                    }
                });
    }

    private void openRepostStoryApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.repoststory.android")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.repoststory.android")));
        }
    }

    private void openSocialPrankApp() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.socialprank.android")));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.socialprank.android")));
        }
    }

    /**
     * loadBannerAd looks the view up again by R.id.adView, so the ad request and the visibility
     * change act on the same view.
     */
    private void showBannerAd() {
        loadBannerAd();
        adView.setVisibility(View.VISIBLE);
    }

    private void closeDrawerDelayed() {
        // The Handler is created on the main thread, so the drawer closes there 200 ms after the
        // tap, and any exception from closeDrawer is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } catch (Exception ignored) {
                }
            }

        }, 200);
    }

    private void rateApp() {
        // Uses this app's own package name, so the page opened is this app's own store listing.
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        }
    }

    private void loadBannerAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    // Shows an interstitial on every seventh resume, otherwise only counts
    private void showInterstitialAd() {

        // The counter survives restarts. Trace: stored values 0 to 5 are raised by one and the
        // method returns, so resumes one to six store 1 to 6; the seventh resume reads 6, resets
        // it to 0 and requests an ad.
        int counter = PreferenceHelper.getPreferences()
                .getInt("adsCounterFullStory", 0);

        if (counter < 6) {

            counter += 1;

            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory",
                    counter).apply();

            return;
        }

        PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", 0).apply();

        // A new InterstitialAd is made each time this triggers, and it is only shown from
        // onAdLoaded, so nothing appears if loading fails.
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

    }

    public void showStoryDialog() {

        // The dialog has no title bar and is stretched to full width with wrapped height;
        // "viewDraft" only dismisses it, and "addNewStory" dismisses it and opens PostActivity.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_add_story);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.findViewById(R.id.viewDraft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.addNewStory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent newStory = new Intent(MainActivty.this, PostActivity.class);
                startActivity(newStory);
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        RelativeLayout apps = findViewById(R.id.apps);
        RelativeLayout rate = findViewById(R.id.rate);
        RelativeLayout share = findViewById(R.id.share);
        TextView about = findViewById(R.id.about);
        FloatingActionButton action = findViewById(R.id.fab);
        ImageView menu = findViewById(R.id.menu);

        drawerLayout = findViewById(R.id.drawer_layout);
        adView = findViewById(R.id.adView);

        // Runs on every creation, including recreation, and showFragment reuses a restored
        // fragment with the same tag instead of adding another one.
        showFragment(new HomeFragment());

        // Each of the "apps", "rate" and "share" items closes the drawer and opens a store page:
        // "apps" and "rate" open other apps' listings, and "share" opens this app's own listing.
        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawerDelayed();
                openSocialPrankApp();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawerDelayed();
                openRepostStoryApp();
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawerDelayed();
                Intent aboutActivity = new Intent(MainActivty.this, AboutActivity.class);
                startActivity(aboutActivity);
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent createStory = new Intent(MainActivty.this, CreateStoryActivity.class);
                startActivity(createStory);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawerDelayed();
                rateApp();
            }
        });

        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception ignored) {
                }
            }
        });

        // Highlights the create-story button with a circular hint, passing the usage id "111";
        // with setPerformClick(true) the hint can pass a click on to the button.
        new ShowcaseView.ShowcaseViewBuilder(this)
                .setDotAnimation(false)
                .setGravity(ShowcaseGravity.CENTER)
                .setSize(ShowcaseSize.MINIMUM)
                .setFadeAnimation(true)
                .setPerformClick(true)
                .setText(getString(R.string.create_story))
                .setShape(ShowcaseShape.CIRCLE)
                .setTarget(action)
                .setDismissOnTouch(false)
                .setUsageId("111")
                .show();

        // The token request is asynchronous, so onCreate finishes without waiting for it.
        registerPushToken();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner request is made before the interstitial counter advances, on every resume.
        showBannerAd();
        showInterstitialAd();
    }
}
