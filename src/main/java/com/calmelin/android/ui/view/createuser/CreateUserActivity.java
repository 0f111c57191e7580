/*
 * Lets the user create a stored user or edit an existing one with a name, a bio, a verified switch
 * and a square picture. The picture comes either from a permission-gated image cropper or from a
 * user picked in a search list. Text typed into the search field is debounced by a Timer, fetched
 * on a worker thread, parsed with Gson and handed to the adapter on the UI thread. Picking a
 * search result fills the form through onUserSelected. Saving inserts a new row, or updates an
 * existing one when the launching intent carries a "userModel" extra. Counters kept in preferences
 * decide when an interstitial ad and a showcase hint appear.
 */
package com.calmelin.android.ui.view.createuser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calmelin.android.R;
import com.calmelin.android.db.InstaDatabase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import unnamed.OnUserSelectedListener;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.PreferenceHelper;
import unnamed.ShowcaseGravity;
import unnamed.ShowcaseShape;
import unnamed.ShowcaseSize;
import unnamed.ShowcaseView;
import unnamed.UserListResponse;
import unnamed.UserModel;
import unnamed.UserProfile;
import unnamed.UserSearchAdapter;

/**
 * The activity is its own OnUserSelectedListener, so the search list reports picks back to
 * onUserSelected, which copies the picked profile into the form.
 */
public class CreateUserActivity extends AppCompatActivity implements OnUserSelectedListener {


    private LinearLayout photoLayout;
    private Button saveButton;
    private EditText nameField;
    private EditText bioField;
    private Switch toggleSwitch;
    private ImageView avatarView;
    /**
     * Holds the picture that saveUser stores, either the cropper's output, the stored user's
     * picture or a search result's picture URL; null means no picture, saved as an empty string.
     */
    private Uri imageUri;
    private View progressView;

    private TextView titleView;
    private ImageView closeButton;
    private ImageView searchTrigger;
    private ImageView searchIcon;
    private EditText searchField;
    private RecyclerView resultsList;
    private AdView adView;


    private static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * SHOW_FORCED with toggleSoftInput hides the keyboard if it is already up, so this only shows
     * it when it was hidden beforehand.
     */
    private static void toggleKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Search work calls this from a worker thread, so the change is posted to the UI thread rather
     * than applied directly.
     */
    final void setProgressVisibility(final int visibility) {
        runOnUiThread(new Runnable() {
            public void run() {
                progressView.setVisibility(visibility);
            }
        });
    }

    // Shows an interstitial ad on every seventh call and counts the calls in between.
    private void showInterstitialAd() {
        // Trace: calls that find 0 through 5 store 1 through 6, and the next call finds 6, resets
        // to 0 and requests an ad.
        int count = PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0);
        if (count >= 6) {
            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", 0).apply();
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequestAds = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequestAds);
            // show() is deferred to onAdLoaded, so nothing appears if loading fails or never
            // finishes.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
        } else {
            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory", ++count).apply();

        }
    }

    private void showBannerAd() {
        loadBannerAd();
        adView.setVisibility(View.VISIBLE);
    }


    private void showFirstUserHint() {
        // Calls that find 0 or 1 only increment the counter. Once it reaches 2 it is never changed
        // again, so the third call and every later call take the showcase branch.
        int counter = PreferenceHelper.getPreferences().getInt("isFirstUser", 0);
        if (counter == 2) {
            new ShowcaseView.ShowcaseViewBuilder(this)
                    .setDotAnimation(false)
                    .setGravity(ShowcaseGravity.CENTER)
                    .setSize(ShowcaseSize.MINIMUM)
                    .setFadeAnimation(true)
                    .setText(getString(R.string.hint_view_url))
                    .setShape(ShowcaseShape.RECTANGLE)
                    .setTarget(searchTrigger)
                    .setPerformClick(true)
                    .setUsageId("116")
                    .show();
        } else {
            PreferenceHelper.getPreferences().edit().putInt("isFirstUser", counter + 1).apply();
        }




        // The search watcher is registered here, so search only works after this method has run
        // and after adapter exists, as onCreate arranges.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Restarts the delay on every edit, so the search runs only once typing pauses.
            @Override
            public void afterTextChanged(final Editable editable) {
                searchTimer.cancel();
                // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces it
                // on every edit.
                searchTimer = new Timer();
                searchTimer.schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                // The TimerTask starts its own thread for the blocking HTTP call,
                                // so the timer thread is free for the next scheduled task.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Blank or whitespace-only text skips the request, so
                                            // the progress view is never shown and the list keeps
                                            // its current users; clearing the field in
                                            // onUserSelected ends up here.
                                            if (!editable.toString().trim().equals("")) {
                                                setProgressVisibility(View.VISIBLE);
                                                URL url = new URL(searchUrl + URLEncoder.encode(editable.toString(), "UTF-8"));
                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setRequestMethod("GET");
                                                // On any status other than 200 the list is left as
                                                // it is and no error is shown; only the progress
                                                // view is hidden.
                                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                                                    BufferedReader reader = new BufferedReader(
                                                            new InputStreamReader(conn.getInputStream()));

                                                    String line;
                                                    final StringBuffer response = new StringBuffer();
                                                    while ((line = reader.readLine()) != null) {
                                                        response.append(line);
                                                    }
                                                    reader.close();


                                                    // Parsing runs here, so a body that is not the
                                                    // expected JSON goes to the catch below. The
                                                    // adapter is only touched on the UI thread,
                                                    // since this code runs on a worker thread.
                                                    Gson gson = new Gson();
                                                    final UserListResponse allUsers = gson.fromJson(response.toString(), UserListResponse.class);
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            adapter.setUsers(allUsers);

                                                        }
                                                    });

                                                }
                                                setProgressVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            // Any failure, such as a network error, a bad URL or
                                            // JSON that does not match, shows a toast and hides
                                            // the progress view, so the spinner never stays
                                            // visible.
                                            showErrorMessage();
                                            setProgressVisibility(View.GONE);
                                        }

                                    }
                                }).start();


                            }
                        },
                        DELAY
                );
            }
        });



    }
    /**
     * Set in onCreate before showFirstUserHint registers the watcher that fills it; onUserSelected
     * clears it.
     */
    UserSearchAdapter adapter;


    final void showErrorMessage() {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CreateUserActivity.this, R.string.report_generation_error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Wires the form buttons and the two header toggles; it must run after onCreate has found
     * every view.
     */
    private void setupClickListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchMode();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showViewMode();
            }
        });
    }

    /**
     * Shows the title header and hides the search field and results; showSearchMode flips the same
     * six views the other way.
     */
    private void showViewMode(){
        titleView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        searchTrigger.setVisibility(View.VISIBLE);

        searchIcon.setVisibility(View.GONE);
        searchField.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
    }
    private void showSearchMode(){
        titleView.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        searchTrigger.setVisibility(View.GONE);

        searchIcon.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.VISIBLE);
        resultsList.setVisibility(View.VISIBLE);

        // Focus is requested before the keyboard is toggled, so typed text goes into the search
        // field.
        searchField.setFocusableInTouchMode(true);
        searchField.requestFocus();
        toggleKeyboard(this);
    }

    /**
     * The cropper only starts once camera and storage permissions are granted; its result comes
     * back in onActivityResult. The 1:1 ratio keeps the picture square for the avatar.
     */
    private void pickImage() {
        PermissionRequest.with(this)
                .setListener(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(1, 1)
                                .start(CreateUserActivity.this);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Toast.makeText(CreateUserActivity.this, "Denied", Toast.LENGTH_SHORT).show();
                    }
                })
                .setMessage("Permission neccessary")
                .setPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .check();
    }

    private void saveUser() {
        // The presence of the "userModel" extra picks the branch. Without it, a new user gets a
        // random UUID and the intent's "postId"; with it, the existing id is kept and the row is
        // updated.
        boolean isUpdate = false;
        UserModel user = (UserModel) getIntent().getSerializableExtra("userModel");
        if (user == null) {
            user = new UserModel();
            String postId = getIntent().getStringExtra("postId");
            user.setPostId(postId);
            user.setId(UUID.randomUUID().toString());
        } else {
            isUpdate = true;
        }

        // An empty name stops the save with an alert before any field is written, and the screen
        // stays open.
        if (nameField.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.alert), Toast.LENGTH_SHORT).show();
            return;
        }

        user.setName(nameField.getText() != null ? nameField.getText().toString() : "");
        user.setDesc(bioField.getText() != null ? bioField.getText().toString() : "");
        user.setProfilePic(imageUri != null ? imageUri.toString() : "");
        user.setVerified(toggleSwitch.isChecked());


        // The date is set only on insert, so editing keeps the user's original creation date.
        if (!isUpdate) {
            user.setDate(Calendar.getInstance().getTime());
            InstaDatabase.getInstance(this).getInstaDao().insertUser(user);
        } else {
            InstaDatabase.getInstance(this).getInstaDao().updateUser(user);
        }

        finish();
    }

    /**
     * Prefills the form when editing. imageUri takes the stored picture, so saving without picking
     * a new one keeps it.
     */
    private void loadUserFromIntent() {
        bioField.setHint(getResources().getString(R.string.bio_text_hint));
        if (getIntent().getSerializableExtra("userModel") != null) {
            titleView.setText(getResources().getString(R.string.done));
            saveButton.setText(getResources().getString(R.string.done));
            UserModel user = (UserModel) getIntent().getSerializableExtra("userModel");
            Glide.with(this)
                    .load(user.getProfilePic())
                    .apply(new RequestOptions().placeholder(R.drawable.user_placeholder))
                    .into(avatarView);

            imageUri = Uri.parse(user.getProfilePic());

            Boolean isVerified = user.isVerified();
            // A null verified flag from the stored user is treated as unchecked.
            toggleSwitch.setChecked(isVerified != null ? isVerified : false);

            nameField.setText(user.getName());
            bioField.setText(user.getDesc());
        } else {
            titleView.setText(getResources().getString(R.string.create_new_user));
        }
    }

    /**
     * Looks up the same banner view as the adView field, so it must run after setContentView.
     */
    private void loadBannerAd() {
        AdView bannerView = findViewById(R.id.adView);
        AdRequest adRequestAds = new AdRequest.Builder().build();
        bannerView.loadAd(adRequestAds);
    }

    @Override
    public void onUserSelected(UserProfile userProfile) {
        showViewMode();
        hideKeyboard(this);
        adapter.clearUsers();
        // Emptying the field fires the watcher once more, but the blank-text check means no
        // request is made.
        searchField.setText("");
        Glide.with(this)
                .load(userProfile.getProfilePicUrl())
                .apply(new RequestOptions().placeholder(R.drawable.user_placeholder))
                .into(avatarView);

        imageUri = Uri.parse(userProfile.getProfilePicUrl());

        toggleSwitch.setChecked(userProfile.isVerified());

        nameField.setText(userProfile.getUsername());
        bioField.setText(userProfile.getFullName());
    }

    // Handles the result of the image cropper (204 is its error result).
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // Only a successful crop replaces imageUri; a cancelled crop leaves the previous
                // picture in place.
                imageUri = result.getUri();
                Glide.with(this)
                        .load(imageUri)
                        .apply(new RequestOptions())
                        .into(avatarView);

            } else if (resultCode == 204) {
                result.getError();
            }
        }
    }


    /**
     * Replaced on each edit by the search watcher and cancelled in onDestroy.
     */
    Timer searchTimer = new Timer();
    /**
     * Pause in milliseconds that typing must reach before a search starts.
     */
    private final long DELAY = 500;
    /**
     * Read once when the activity object is constructed, before onCreate, so the preferences must
     * already be available by then. The encoded query is appended directly to this prefix.
     */
    private final String searchUrl = PreferenceHelper.getPreferences().getString("searchUrl", "https://www.instagram.com/web/search/topsearch/?context=blended&query=");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_createfakeuser);

        findViewById(R.id.startHidden1).setVisibility(View.GONE);
        findViewById(R.id.startHidden2).setVisibility(View.GONE);
        findViewById(R.id.startHidden3).setVisibility(View.GONE);

        photoLayout = findViewById(R.id.photo_layout);
        saveButton = findViewById(R.id.save_user);
        nameField = findViewById(R.id.name_field);
        bioField = findViewById(R.id.bio_field);
        toggleSwitch = findViewById(R.id.toggle_switch);
        avatarView = findViewById(R.id.user_avatar);

        progressView = findViewById(R.id.progress);
        titleView = findViewById(R.id.title_view);
        closeButton = findViewById(R.id.close_button);
        searchTrigger = findViewById(R.id.search_trigger);
        searchIcon = findViewById(R.id.search_icon);
        searchField = findViewById(R.id.search_field);
        resultsList = findViewById(R.id.user_list);
        adView = findViewById(R.id.adView);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        resultsList.setLayoutManager(layoutManager);
        // The list starts with no users until the first search result arrives.
        adapter = new UserSearchAdapter(null, this, this);
        resultsList.setAdapter(adapter);

        // Runs after every view is found, because it writes into the title, the save button and
        // the form fields.
        loadUserFromIntent();
        setupClickListeners();


        showBannerAd();
        // Sets the initial header state, so the search views start hidden whatever the layout
        // declares.
        showViewMode();
        // Must follow the adapter setup, since this call also attaches the search watcher that
        // uses the adapter.
        showFirstUserHint();
        showInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for typing to pause is dropped with the screen.
        searchTimer.cancel();
        super.onDestroy();
    }


}
