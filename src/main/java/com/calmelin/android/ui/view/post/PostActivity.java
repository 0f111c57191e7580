/*
 * Lets the user build and edit one post: it shows the post's picture, its like count and its
 * tagged users, and writes changes through the InstaDatabase DAO. onCreate loads the post named by
 * the "id" intent extra, or starts a new PostModel whose null id marks it as not yet stored.
 * Cropping a picture stores the post, tagging users needs a stored post, and every onResume
 * reloads the picture, the tagged users and the counts. Save and share draw full_image_layout into
 * a PNG file. bindViews must run before the listeners and loadPost because they use the view
 * fields it fills.
 */
package com.calmelin.android.ui.view.post;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;
import com.calmelin.android.db.InstaDatabase;
import com.calmelin.android.ui.story.createStory.CreateStoryActivity;
import com.calmelin.android.ui.view.createuser.CreateUserActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.PostModel;
import unnamed.PreferenceHelper;
import unnamed.ShowcaseGravity;
import unnamed.ShowcaseShape;
import unnamed.ShowcaseSize;
import unnamed.ShowcaseView;
import unnamed.StoryDeleteListener;
import unnamed.SwipeGestureListener;
import unnamed.SwipeListener;
import unnamed.TaggedUserAdapter;

/**
 * Screen for one post: edits its picture, like count and tagged users, and stores changes through
 * InstaDatabase. A swipe down leaves it like the back key, and a deleted tagged user triggers a
 * reload.
 */
public class PostActivity extends AppCompatActivity implements StoryDeleteListener, SwipeListener {
    private View loadingView;
    private ImageView previewImage;
    private View saveButton;
    private ImageView backButton;
    private ImageView addUserButton;
    private RelativeLayout cameraLayout;
    private RecyclerView recyclerView;
    private View shareButton;
    private View statsView;
    private View linkButton;
    private TextView countText;
    private TextView totalText;
    /**
     * Set in onCreate before any listener or onResume reads it; a null id on it means no database
     * row exists yet.
     */
    private PostModel post = null;
    private boolean initialized = false;

    /**
     * Created in initGestureDetector and fed every touch that reaches onTouchEvent.
     */
    private GestureDetector gestureDetector;

    private long lastUpdateTime = 0L;

    /**
     * Renders full_image_layout into a new file under the public directory named by
     * directoryType, creating that directory if needed. Returns null when writing throws.
     */
    private File captureLayoutToFile(String directoryType) {
        // The type string becomes a directory name under external storage, so Pictures from the
        // save button and ".nomedia" from shareImage give separate folders.
        String directoryPath = Environment.getExternalStoragePublicDirectory(directoryType).getPath();
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            // If creation fails, opening the stream below throws IOException and the method
            // returns null.
            directory.mkdirs();
        }
        RelativeLayout relativeLayout = findViewById(R.id.full_image_layout);
        // With the cache enabled, getDrawingCache returns a bitmap of the layout as it is drawn
        // now. The finally block turns it off again, which drops that bitmap so the next capture
        // draws current content.
        relativeLayout.setDrawingCacheEnabled(true);
        Bitmap bitmap = relativeLayout.getDrawingCache();
        // The millisecond timestamp gives each capture its own name, unless two captures fall in
        // the same millisecond.
        File imageFile = new File(directory, "ImageName" + System.currentTimeMillis() + ".png");
        try {
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            // PNG is lossless, so Android ignores the quality value of 100 for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
            relativeLayout.invalidate();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            relativeLayout.setDrawingCacheEnabled(false);
        }

        return imageFile;
    }

    /**
     * The first save gives the post a random UUID and inserts it, and later saves update that same
     * row. The picture URL is set before the insert so the new row already holds it, and a null
     * URI is stored as an empty string.
     */
    private void savePostImage(Uri uri) {
        if (this.post.getId() == null) {
            this.post.setPicUrl(uri != null ? uri.toString() : "");
            this.post.setId(UUID.randomUUID().toString());
            InstaDatabase.getInstance(this).getInstaDao().insertPost(this.post);
            return;
        }

        this.post.setPicUrl(uri != null ? uri.toString() : "");
        InstaDatabase.getInstance(this).getInstaDao().updatePost(this.post);
    }

    // Shows a full-screen ad on every seventh call, counting calls in the preferences.
    private void showInterstitialAd() {
        final int counter = PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0);
        // Trace: the stored value starts at 0 and calls one to six write 1 to 6. The seventh call
        // reads 6, resets it to 0 and requests an ad.
        if (counter >= 6) {
            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", 0).apply();

            final InterstitialAd interstitialAd = new InterstitialAd(PostActivity.this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // show is called only from onAdLoaded, so a failed load shows nothing.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
            return;
        }
        PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", counter + 1).apply();
    }

    private void setupClickListeners() {
        this.saveButton.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   // The layout is written to the public Pictures
                                                   // directory, and the toast reports success by
                                                   // checking for a null result.
                                                   File saved = PostActivity.this.captureLayoutToFile(Environment.DIRECTORY_PICTURES);
                                                   Toast.makeText(PostActivity.this, saved != null ? R.string.photo_saved : R.string.photo_not_saved, Toast.LENGTH_LONG).show();
                                               }
                                           }

        );
        this.shareButton.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View view) {
                                                    PostActivity.this.shareImage();
                                                }
                                            }

        );
        this.backButton.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   PostActivity.this.finish();
                                               }
                                           }

        );
        this.cameraLayout.setOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View view) {
                                                     PostActivity.this.pickImage();
                                                 }
                                             }

        );
        this.addUserButton.setOnClickListener(new View.OnClickListener() {
                                                  public void onClick(View view) {
                                                      // Tagged users are linked by post id, and a new post
                                                      // gets its id only when its first cropped picture is
                                                      // saved in savePostImage.
                                                      if (PostActivity.this.post.getId() == null) {
                                                          Toast.makeText(PostActivity.this, PostActivity.this.getResources().getString(R.string.no_save_before_usertag), Toast.LENGTH_SHORT).show();
                                                          return;
                                                      }
                                                      Intent intent = new Intent(PostActivity.this, CreateUserActivity.class);
                                                      // CreateUserActivity gets the post's id under the
                                                      // key "postId".
                                                      intent.putExtra("postId", PostActivity.this.post.getId());
                                                      PostActivity.this.startActivity(intent);
                                                  }
                                              }

        );
        this.linkButton.setOnClickListener(new View.OnClickListener() {
                                               public void onClick(View view) {
                                                   final Dialog dialog = new Dialog(PostActivity.this);
                                                   // The no-title window feature must be requested
                                                   // before setContentView.
                                                   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                   dialog.setContentView(R.layout.add_links_dialog);
                                                   dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                                                   // The like button reads its number from this field.
                                                   final EditText editText = dialog.findViewById(R.id.number_input);
                                                   dialog.findViewById(R.id.link_button).setOnClickListener(new View.OnClickListener() {
                                                                                                                public void onClick(View view) {
                                                                                                                    dialog.dismiss();
                                                                                                                    // The link button only closes the dialog and opens
                                                                                                                    // CreateStoryActivity, with no extras.
                                                                                                                    Intent intent = new Intent(PostActivity.this, CreateStoryActivity.class);
                                                                                                                    PostActivity.this.startActivity(intent);
                                                                                                                }
                                                                                                            }

                                                   );
                                                   dialog.findViewById(R.id.like_button).setOnClickListener(new View.OnClickListener() {
                                                                                                                public void onClick(View view) {
                                                                                                                    dialog.dismiss();
                                                                                                                    if (editText != null && editText.getText() != null) {
                                                                                                                        try {
                                                                                                                            // Long.valueOf throws NumberFormatException on
                                                                                                                            // empty, non-numeric or out-of-range text, and that
                                                                                                                            // shows the wrong_input toast. For example, "250"
                                                                                                                            // sets the like count to 250, updates the row and
                                                                                                                            // refreshes both labels.
                                                                                                                            PostActivity.this.post.setLikeCount(Long.valueOf(editText.getText().toString()));
                                                                                                                            InstaDatabase.getInstance(PostActivity.this).getInstaDao().updatePost(PostActivity.this.post);
                                                                                                                            PostActivity.this.updateCounts();
                                                                                                                        } catch (NumberFormatException e) {
                                                                                                                            Toast.makeText(PostActivity.this, PostActivity.this.getResources().getString(R.string.wrong_input), Toast.LENGTH_SHORT).show();
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }

                                                   );
                                                   dialog.show();
                                               }
                                           }

        );
    }

    /**
     * An explicit like count takes priority. Without one, both labels show how many users are
     * tagged to the post. Example: a null like count and three tagged users show "3"; a null count
     * from the DAO shows "0".
     */
    private void updateCounts() {
        if (this.post.getLikeCount() == null) {
            Integer likeCount = InstaDatabase.getInstance(this).getInstaDao().countUsersByPostId(this.post.getId());
            if (likeCount != null) {
                this.totalText.setText(likeCount.toString());
                this.countText.setText(likeCount.toString());
                return;
            }
            this.totalText.setText("0");
            this.countText.setText("0");
        } else {
            this.totalText.setText(this.post.getLikeCount().toString());
            this.countText.setText(this.post.getLikeCount().toString());
        }
    }

    private void pickImage() {
        PermissionRequest.with(this).setListener(new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                // Runs only once the permissions are granted. It opens the cropper with guidelines
                // and a 9:16 frame, and the result comes back in onActivityResult under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity().setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(9, 16).start(PostActivity.this);
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                Toast.makeText(PostActivity.this, "Denied", Toast.LENGTH_SHORT).show();
            }
        }).setMessage("Permission neccessary").setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).check();
    }

    /**
     * Runs on every resume and after a tagged user is deleted, so users tagged in CreateUserActivity
     * appear on return. The tagged-user list is set only for stored posts.
     */
    private void loadPost() {
        // For a new post this loads the empty picUrl, or whatever the default PostModel holds.
        Glide.with(this).load(post.getPicUrl()).apply(new RequestOptions()).into(previewImage);
        if (post.getId() != null) {
            // A new adapter is built from a fresh DAO query on each call, so the list shows the
            // database as it is now.
            recyclerView.setAdapter(new TaggedUserAdapter(this,
                    InstaDatabase.getInstance(this).getInstaDao().getUsersByPostId(post.getId()), this));
        }
        updateCounts();
    }

    private void bindViews() {
        this.loadingView = findViewById(R.id.loading_layout);
        this.saveButton = findViewById(R.id.save_btn);
        this.shareButton = findViewById(R.id.share_btn);
        this.backButton = findViewById(R.id.back_btn);
        this.addUserButton = findViewById(R.id.add_user_btn);
        this.countText = findViewById(R.id.count_text);
        this.totalText = findViewById(R.id.total_text);
        this.statsView = findViewById(R.id.stats_view);
        this.linkButton = findViewById(R.id.link_btn);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.previewImage = findViewById(R.id.image);
        this.cameraLayout = findViewById(R.id.camera_layout);
        // Tells the RecyclerView that adapter changes do not change its own size.
        this.recyclerView.setHasFixedSize(true);
        // Tagged users are listed vertically.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void shareImage() {
        // The loading view is shown first and hidden inside the posted runnable before the result
        // is checked, so it goes away on both outcomes.
        this.loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public void run() {
                // The capture reads views and runs on the UI thread; the new thread only posts
                // this runnable.
                PostActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        File file = captureLayoutToFile(".nomedia");
                        loadingView.setVisibility(View.GONE);
                        if (file == null) {
                            Toast.makeText(PostActivity.this, R.string.photo_not_saved, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The authority, package name plus ".provider", must match a FileProvider
                        // declared in the manifest whose paths cover this file. The content URI
                        // lets the receiving app read the file, because file URIs are refused from
                        // Android 7 onward.
                        Uri uri = FileProvider.getUriForFile(PostActivity.this, PostActivity.this.getApplicationContext().getPackageName() + ".provider", file);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The chooser lets the user pick the receiving app, with share_with as its
                        // title.
                        PostActivity.this.startActivity(Intent.createChooser(intent, PostActivity.this.getString(R.string.share_with)));
                    }
                });
            }
        }).start();
    }

    private void initGestureDetector() {
        // The swipe listener is given this activity as its SwipeListener; its two callbacks are
        // below.
        this.gestureDetector = new GestureDetector(this, new SwipeGestureListener(this));
    }


    @Override
    public void onStoryDeleted() {
        // Rebuilds the list and counts after the deletion, so the like label follows the new user
        // count when no explicit count is set.
        loadPost();

    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
        onBackPressed();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 204 is the cropper's error result.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper's result, including its output URI, is read from the returned intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri uri = result.getUri();
                // The cropped image is shown at once, and the post is then inserted or updated
                // with its URI.
                Glide.with(this).load(uri).apply(new RequestOptions()).into(this.previewImage);
                savePostImage(uri);
            } else if (resultCode == 204) {
                result.getError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both the fullscreen flag and the no-title feature must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_paint);
        // Views are bound before the gesture detector and the listeners are set up, since both use
        // the view fields.
        bindViews();
        initGestureDetector();
        this.post = new PostModel();
        if (getIntent().getStringExtra("id") != null) {
            // The "id" extra is looked up with getPostByStoryId. Without it the post stays new and
            // unsaved.
            this.post = InstaDatabase.getInstance(this).getInstaDao().getPostByStoryId(getIntent().getStringExtra("id"));
        }
        setupClickListeners();
        // Points a one-time hint at the add-user button showing add_user_desc, and a touch
        // dismisses it.
        new ShowcaseView.ShowcaseViewBuilder(this)
                .setDotAnimation(false)
                .setGravity(ShowcaseGravity.CENTER)
                .setSize(ShowcaseSize.MINIMUM)
                .setText(getString(R.string.add_user_desc))
                .setShape(ShowcaseShape.CIRCLE)
                .setFadeAnimation(true)
                .setPerformClick(true)
                .setDismissOnTouch(true)
                .setTarget(addUserButton)
                .setUsageId("114")
                .show();

        final int counter = PreferenceHelper.getPreferences().getInt("isFirstPost", 0);
        // Trace: the first open stores 1 and the second stores 2. From the third open on, the
        // value stays 2 and the link-button hint is built on every open.
        if (counter == 2) {
            new ShowcaseView.ShowcaseViewBuilder(this)
                    .setDotAnimation(false)
                    .setGravity(ShowcaseGravity.CENTER)
                    .setSize(ShowcaseSize.MINIMUM)
                    .setText(getString(R.string.link_desc))
                    .setDismissOnTouch(true)
                    .setShape(ShowcaseShape.RECTANGLE)
                    .setFadeAnimation(true)
                    .setPerformClick(true)
                    .setTarget(linkButton)
                    .setUsageId("115")
                    .show();

        } else {
            PreferenceHelper.getPreferences().edit().putInt("isFirstPost", counter + 1).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the cropper, the share chooser and
        // CreateUserActivity, so the ad counter also advances on each of those.
        loadPost();
        showInterstitialAd();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only touches not consumed by child views arrive here. Returning true consumes each of
        // them so the detector sees whole gestures.
        this.gestureDetector.onTouchEvent(motionEvent);
        return true;
    }

}
