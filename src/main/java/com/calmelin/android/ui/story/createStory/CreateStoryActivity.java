/*
 * Screen for creating or editing a story record and its linked post, both stored through the local
 * database. The form is filled in one of three ways: from a story passed in the intent under
 * "storyModel", from cropped images picked after a permission check, or from a user profile chosen
 * through a debounced network search whose JSON result feeds the adapter. On submit, the title and
 * number are checked, the story and its post are inserted or updated, and then one of two story
 * screens opens and this one closes. Two fields carry state between callbacks: pickingStoryImage
 * sends each crop result to the right image, and searchTimer lets each keystroke cancel the
 * pending search.
 */
package com.calmelin.android.ui.story.createStory;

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
import com.calmelin.android.ui.story.StoryOtherActivity;
import com.calmelin.android.ui.story.StoryYourActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import unnamed.OnUserSelectedListener;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.PostModel;
import unnamed.PreferenceHelper;
import unnamed.StoryModel;
import unnamed.UserListResponse;
import unnamed.UserProfile;
import unnamed.UserSearchAdapter;

/**
 * Implements onUserSelected, which fills the form from a tapped search result; the activity is
 * handed to UserSearchAdapter at construction.
 */
public class CreateStoryActivity extends AppCompatActivity implements OnUserSelectedListener {

    private ImageView coverImageView;
    private LinearLayout coverImageContainer;
    private LinearLayout storyImageContainer;
    private Button submitButton;
    private EditText titleInput;
    private EditText descriptionInput;
    private Switch closeFriendsSwitch;
    private Switch ownStorySwitch;
    private EditText valueInput;
    private TextView headerText;
    private ImageView storyImageView;
    /**
     * Cover and story image locations as chosen by cropping, a search result or an edited story;
     * submit stores them as strings, and an empty string when they are null.
     */
    private Uri coverUri;
    private Uri imageUri;
    /**
     * Set just before a crop is launched and read in onActivityResult. Both crops share the
     * cropper's request code, so this flag is the only way to tell which image the result belongs
     * to.
     */
    private boolean pickingStoryImage;
    private AdView adView;
    private ImageView backButton;

    /**
     * Hides the soft keyboard after a search result is picked. It borrows a window token from
     * whichever view has focus.
     */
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
     * Forces the keyboard open, so the search field can be typed into as soon as search mode
     * appears.
     */
    private static void showKeyboard(Activity activity){
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }


    /**
     * Called from the search worker threads. It posts the change to the UI thread, because views
     * may only be touched there.
     */
    final void setLoadingVisibility(final int visibility){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(visibility);
            }
        });
    }

    /**
     * Shows a full-screen ad on some openings of this screen, counted in preferences. The stored
     * counter goes 1, 2 … 6 over six openings. On the seventh opening it reads 6, is reset to 0
     * and the ad loads, so the ad appears once every seven openings.
     */
    private void maybeShowInterstitialAd() {
        int counter = PreferenceHelper.getPreferences().getInt("adsCounterFullStory", 0);
        if(counter >= 6){
            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory",0).apply();
            final InterstitialAd interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);

            // The ad is shown only once it has finished loading, never straight after loadAd().
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    interstitialAd.show();
                }
            });
        } else {
            PreferenceHelper.getPreferences().edit().putInt("adsCounterFullStory",counter+1).apply();
        }
    }

    private void showAdView(){
        loadAd();
        adView.setVisibility(View.VISIBLE);
    }

    private ImageView searchButton;
    private EditText searchInput;
    private RecyclerView searchResults;
    private View loadingView;
    /**
     * Base search address taken from preferences, falling back to the default shown. The
     * URL-encoded query is appended to it directly, so the stored value must end where the query
     * begins.
     */
    private final String searchUrl = PreferenceHelper.getPreferences().getString("searchUrl", "https://www.instagram.com/web/search/topsearch/?context=blended&query=");
    /**
     * Replaced on every keystroke, because a cancelled Timer cannot schedule again.
     */
    Timer searchTimer = new Timer();
    private ImageView closeSearchButton;
    /**
     * Milliseconds that typing must pause before a search is sent.
     */
    private final long debounceDelay = 500;
    UserSearchAdapter adapter;

    /**
     * Must run after onCreate has bound headerText and backButton, because showMainLayout uses
     * them. It leaves the screen in the main layout, with the search views hidden.
     */
    private void initViews(){
        loadingView = findViewById(R.id.loading_view);
        searchInput = findViewById(R.id.search_input);
        searchButton = findViewById(R.id.search_button);
        closeSearchButton = findViewById(R.id.close_search_button);
        searchResults = findViewById(R.id.search_recycler);
        showMainLayout();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchResults.setLayoutManager(layoutManager);
        // The adapter starts with no users; results arrive later through setUsers.
        adapter = new UserSearchAdapter(null,this,this);
        searchResults.setAdapter(adapter);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchMode();
            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMainLayout();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Cancelling discards the search scheduled by the previous keystroke, so only the
                // last pause in typing reaches the network.
                searchTimer.cancel(); // cancel earlier timer
                searchTimer = new Timer(); // and create a new one
                // the search only runs once typing has paused for the debounce delay
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The timer thread hands the blocking network call to a fresh thread, so a
                        // slow request never holds up the next debounce timer.
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // A blank or whitespace-only query sends no request and leaves
                                    // the current results and loading view unchanged. This is also
                                    // what happens when onUserSelected clears the field.
                                    if(!s.toString().trim().equals("")){
                                        setLoadingVisibility(View.VISIBLE);
                                        final URL obj = new URL(searchUrl + URLEncoder.encode(s.toString(), "UTF-8"));

                                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                                        // optional default is GET
                                        con.setRequestMethod("GET");

                                        int responseCode = con.getResponseCode();
                                        // Only a 200 response is read; any other code just hides
                                        // the loading view and keeps the old results.
                                        if (responseCode == 200) {
                                            BufferedReader in = new BufferedReader(
                                                    new InputStreamReader(con.getInputStream()));
                                            String inputLine;
                                            final StringBuffer response = new StringBuffer();

                                            while ((inputLine = in.readLine()) != null) {
                                                response.append(inputLine);
                                            }
                                            in.close();

                                            // Parsing runs here, inside the try, so a body that is
                                            // not the expected JSON only hides the loading view.
                                            // The adapter update runs on the UI thread, because
                                            // the adapter drives the RecyclerView.
                                            final UserListResponse userList = new Gson().fromJson(response.toString(),UserListResponse.class);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    adapter.setUsers(userList);
                                                }
                                            });

                                            setLoadingVisibility(View.GONE);
                                        } else {
                                            setLoadingVisibility(View.GONE);
                                        }
                                    }

                                } catch (Exception e) {
                                    setLoadingVisibility(View.GONE);
                                }
                            }
                        }).start();
                    }
                }, debounceDelay);
            }
        });
    }

    /**
     * Main layout and search mode toggle the same six views in opposite ways; any view added to
     * one state has to be handled in the other as well.
     */
    private void showMainLayout(){
        headerText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        closeSearchButton.setVisibility(View.GONE);
        searchInput.setVisibility(View.GONE);
        searchResults.setVisibility(View.GONE);
    }

    /**
     * Besides swapping the views, this focuses the search field and opens the keyboard so typing
     * can begin at once.
     */
    private void showSearchMode(){
        headerText.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        closeSearchButton.setVisibility(View.VISIBLE);
        searchInput.setVisibility(View.VISIBLE);
        searchResults.setVisibility(View.VISIBLE);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        showKeyboard(this);
    }

    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A story in the intent means edit mode, and the same object is then changed and
                // saved in place.
                StoryModel storyModel = (StoryModel) getIntent().getSerializableExtra("storyModel");
                boolean isUpdate = false;
                if(titleInput.getText().toString().equals("")){
                    Toast.makeText(CreateStoryActivity.this, getString(R.string.enter_title),Toast.LENGTH_SHORT).show();
                    return;
                } else if(!"".equals(valueInput.getText().toString()) && new BigInteger(valueInput.getText().toString()).compareTo(BigInteger.valueOf(100)) > 0){
                    Toast.makeText(CreateStoryActivity.this, getResources().getString(R.string.max_female_age),Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new story gets a random UUID. In edit mode the existing id is kept, so the
                // update and the post lookup both find the stored rows.
                if (storyModel == null){
                    storyModel = new StoryModel();
                    storyModel.setId(UUID.randomUUID().toString());
                } else {
                    isUpdate = true;
                }

                storyModel.setName(titleInput.getText() != null ? titleInput.getText().toString() : "");
                storyModel.setTime(descriptionInput.getText() != null ? descriptionInput.getText().toString() : "");
                // An empty number field is stored as 1.
                storyModel.setStoryCount("".equals(valueInput.getText().toString()) ? 1 : Integer.valueOf(valueInput.getText().toString()));
                storyModel.setPicUrl(imageUri != null ? imageUri.toString() : "");
                storyModel.setUserPicUrl(coverUri != null ? coverUri.toString() : "");
                storyModel.setVerified(closeFriendsSwitch.isChecked());
                storyModel.setMyProfile(ownStorySwitch.isChecked());

                if (!isUpdate){
                    InstaDatabase.getInstance(CreateStoryActivity.this).getInstaDao().insertStory(storyModel);

                    // Each new story gets exactly one post, linked through setStoryId and holding
                    // the cover image. The edit branch depends on that link to find the post
                    // again.
                    PostModel postModel = new PostModel();
                    postModel.setPicUrl(coverUri != null ? coverUri.toString() : "");
                    postModel.setStoryId(storyModel.getId());
                    postModel.setId(UUID.randomUUID().toString());
                    InstaDatabase.getInstance(CreateStoryActivity.this).getInstaDao().insertPost(postModel);
                } else {
                    InstaDatabase.getInstance(CreateStoryActivity.this).getInstaDao().updateStory(storyModel);

                    // Fetches the post that was created along with this story and refreshes only
                    // its cover image.
                    PostModel postModel = InstaDatabase.getInstance(CreateStoryActivity.this).getInstaDao().getPostByStoryId(storyModel.getId());
                    postModel.setPicUrl(coverUri != null ? coverUri.toString() : "");
                    InstaDatabase.getInstance(CreateStoryActivity.this).getInstaDao().updatePost(postModel);
                }

                Intent intent;

                // The own-story switch decides which viewer opens. The updated story travels in
                // the bundle, and finish() removes the form from the back stack.
                if (!storyModel.getMyProfile()){
                    intent = new Intent(CreateStoryActivity.this, StoryOtherActivity.class);
                } else {
                    intent = new Intent(CreateStoryActivity.this, StoryYourActivity.class);
                }

                Bundle bundle = new Bundle();
                bundle.putSerializable("storyModel", storyModel);
                intent.putExtras(bundle);

                startActivity(intent);
                finish();
            }
        });

        storyImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the permission check, so the flag is already correct when the crop
                // result comes back.
                pickingStoryImage = true;

                PermissionRequest.with(CreateStoryActivity.this)
                        .setListener(new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                // The story image is cropped square (1:1), and Glide then shows it
                                // circle-cropped.
                                CropImage.activity()
                                        .setGuidelines(CropImageView.Guidelines.ON)
                                        .setAspectRatio(1, 1)
                                        .start(CreateStoryActivity.this);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                Toast.makeText(CreateStoryActivity.this, "Denied", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setMessage("Permission neccessary")
                        .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .check();
            }
        });

        coverImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickCoverImage();
            }
        });
    }

    private void pickCoverImage() {
        // The cover is cropped to a 9:16 portrait ratio; the permission and denial handling match
        // the story-image picker.
        pickingStoryImage = false;

        PermissionRequest.with(this)
                .setListener(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        CropImage.activity()
                                .setGuidelines(CropImageView.Guidelines.ON)
                                .setAspectRatio(9, 16)
                                .start(CreateStoryActivity.this);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Toast.makeText(CreateStoryActivity.this, "Denied", Toast.LENGTH_SHORT).show();
                    }
                })
                .setMessage("Permission neccessary")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * With no story in the intent, only the header and the description hint are set, and
     * everything else keeps its layout defaults.
     */
    private void loadStoryData() {
        descriptionInput.setHint(getResources().getString(R.string.enter_story_desc));

        if(getIntent().getSerializableExtra("storyModel") != null){
            headerText.setText(getResources().getString(R.string.edit_story));
            submitButton.setText(getResources().getString(R.string.edit_story));

            StoryModel storyModel = (StoryModel) getIntent().getSerializableExtra("storyModel");
            // Glide shows the stored images and the stored strings are parsed back into imageUri
            // and coverUri. A resubmit with no new pick therefore saves the same locations again.
            Glide.with(this).load(storyModel.getPicUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.without_friends_circle)).into(storyImageView);
            imageUri = Uri.parse(storyModel.getPicUrl());

            Glide.with(this).load(storyModel.getUserPicUrl()).apply(new RequestOptions().placeholder(R.drawable.story_image_placeholder)).into(coverImageView);
            coverUri = Uri.parse(storyModel.getUserPicUrl());
            // Boolean flags that are null load as unchecked switches.
            ownStorySwitch.setChecked(storyModel.getMyProfile() != null ? storyModel.getMyProfile() : false);
            closeFriendsSwitch.setChecked(storyModel.isVerified() != null ? storyModel.isVerified() : false);
            titleInput.setText(storyModel.getName());
            descriptionInput.setText(storyModel.getTime());
            // A count of 0 leaves the field empty, so the hint shows instead of a literal 0.
            if(storyModel.getStoryCount() != 0)
                valueInput.setText(storyModel.getStoryCount()+"");
        } else {
            headerText.setText(getResources().getString(R.string.your_story));
        }


    }

    /**
     * Looks the banner up again by the same id that adView is bound to, and requests an ad for it.
     */
    private void loadAd(){
        AdView mAdView = findViewById(R.id.adViewMain);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Returns to the main layout, clears the results, and fills the story image, title,
     * description and close-friends switch from the chosen profile. The cover image is left as it
     * was.
     */
    @Override
    public void onUserSelected(UserProfile userProfile) {
        showMainLayout();
        hideKeyboard(this);
        adapter.clearUsers();
        // Clearing the field triggers afterTextChanged once more, but the blank query it schedules
        // sends no request.
        searchInput.setText("");
        Glide.with(this).load(userProfile.getProfilePicUrl()).apply(RequestOptions.circleCropTransform().placeholder(R.drawable.without_friends_circle)).into(storyImageView);
        imageUri = Uri.parse(userProfile.getProfilePicUrl());
        closeFriendsSwitch.setChecked(userProfile.isVerified());
        titleInput.setText(userProfile.getUsername());
        descriptionInput.setText(getResources().getString(R.string.follow_story_desc));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 204 is the cropper's error result.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // On success the cropped image's URI replaces the story image or the cover,
                // depending on which picker started the crop.
                if(pickingStoryImage){
                    imageUri = result.getUri();

                    Glide.with(this).load(imageUri).apply(RequestOptions.circleCropTransform()).into(storyImageView);
                } else {
                    coverUri = result.getUri();

                    Glide.with(this).load(coverUri).apply(new RequestOptions()).into(coverImageView);
                }
            } else if (resultCode == 204) {
                result.getError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature must be requested before setContentView, or the framework
        // rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_create_story);

        // All views are bound first, because every later step in onCreate reads these fields.
        coverImageView = findViewById(R.id.cover_image);
        coverImageContainer = findViewById(R.id.cover_image_container);
        storyImageContainer = findViewById(R.id.story_image_container);
        submitButton = findViewById(R.id.submit_story);
        titleInput = findViewById(R.id.title_input);
        descriptionInput = findViewById(R.id.description_input);
        closeFriendsSwitch = findViewById(R.id.close_friend_switch);
        ownStorySwitch = findViewById(R.id.own_story_switch);
        valueInput = findViewById(R.id.value_input);
        headerText = findViewById(R.id.story_header_text);
        storyImageView = findViewById(R.id.story_image);
        adView = findViewById(R.id.adViewMain);
        backButton = findViewById(R.id.back_button);

        // The form is filled before the listeners are attached and the search views are set up;
        // then the banner and the interstitial are requested.
        loadStoryData();
        setClickListeners();
        initViews();
        showAdView();
        maybeShowInterstitialAd();
    }

    @Override
    protected void onDestroy() {
        // A search still waiting for typing to pause is dropped with the screen.
        searchTimer.cancel();
        super.onDestroy();
    }
}
