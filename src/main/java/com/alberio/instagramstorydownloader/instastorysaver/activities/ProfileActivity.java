/*
 * Shows one profile that arrives as Gson-serialised StoryUser JSON in the "user" intent extra:
 * name, username and a circle-cropped picture, with a horizontal list of highlights. onCreate runs
 * init, initAdStuff, setValues and loadData in that order, because ads need adView from init and
 * the other two read the parsed user and the adapter. The highlights reply is appended to a list
 * shared with the adapter. Taps on the story button or on a highlight open StoryActivity with the
 * user wrapped in a Story. A tap on the picture saves it through Downloader, and the write-storage
 * permission flow can also start a download.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.HighlightsAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.models.HighlightItem;
import com.alberio.instagramstorydownloader.instastorysaver.models.Story;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryUser;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;
import com.alberio.instagramstorydownloader.instastorysaver.utils.Downloader;
import com.alberio.instagramstorydownloader.instastorysaver.utils.InstagramErrorListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SnackBarrghh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Shared tag for every Log.wtf call in this class.
     */
    private static final String TAG = "appTAG";

    Button storiesButton;
    ProgressBar progressBar;
    /**
     * Set only in init and read by almost every other method, so init must run before them;
     * HdProfilePicResponseListener overwrites its picture URL and id.
     */
    StoryUser user;
    HighlightsAdapter adapter;
    /**
     * The same list instance is handed to the adapter in init; HighlightsResponseListener appends
     * to it and calls notifyDataSetChanged, so reassigning the field would detach it from the
     * adapter.
     */
    ArrayList<HighlightItem> highlightItems = new ArrayList<>();

    ImageView profilePic;
    TextView fullnameTv, usernameTv, emptyHighlightsTv;
    RecyclerView highlightsRV;
    public InterstitialAd mInterstitialAd;     //admob stuff
    AdRequest adRequest;
    AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        init();
        initAdStuff();
        setValues();
        loadData();

    }

    private void setValues() {

        fullnameTv.setText(user.getFull_name());
        usernameTv.setText(user.getUsername());

        Glide.with(this).load(user.getProfile_pic_url())
                .apply(RequestOptions.circleCropTransform())
                .into(profilePic);
    }


    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras with a "user" string; without it user stays null
        // and the next line throws.
        user = new Gson().fromJson(getIntent().getExtras().getString("user"), StoryUser.class);
        getSupportActionBar().setTitle(user.username);
        progressBar = findViewById(R.id.progressBar);

        // The permission flow only starts when the permission is denied; its accept callback also
        // shows an interstitial and downloads the profile picture.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.wtf(TAG, permission + "");
        if (permission == PackageManager.PERMISSION_DENIED) {
            requestPremissions();

        }

        adView = findViewById(R.id.adView);

        profilePic = findViewById(R.id.profilePic);
        fullnameTv = findViewById(R.id.fullNameTv);
        usernameTv = findViewById(R.id.usernameTv);

        emptyHighlightsTv = findViewById(R.id.emptyHighlightsMessageTv);
        highlightsRV = findViewById(R.id.highlightsList);
        storiesButton = findViewById(R.id.storyButton);

        // The third argument false keeps left-to-right order for the horizontal highlight row.
        highlightsRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new HighlightsAdapter(this, highlightItems);
        adapter.setOnClickListener(new HighlightClickListener());

        storiesButton.setOnClickListener(new StoriesButtonClickListener());
        profilePic.setOnClickListener(new ProfilePicClickListener());
        highlightsRV.setAdapter(adapter);
    }

    /**
     * Shows the progress bar, then queues a request for the highlights of user's pk, turned into a
     * string by concatenation. Success and error listeners both receive control of the progress
     * bar afterwards.
     */
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        InstagramRequest request = new InstagramRequest(ProfileActivity.this,
                InstantApi.getHighlights("" + user.getPk()),
                new HighlightsResponseListener(),
                new InstagramErrorListener(ProfileActivity.this, progressBar, new NoOpErrorHandler()));

        InstantApi.RestClient.getInstance(ProfileActivity.this).addToRequestQueue(request);
    }

    /**
     * Every menu item, including the home-up arrow enabled in init, acts as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }


    /**
     * Passed to InstagramErrorListener so a failed highlights request does nothing beyond that
     * listener's own handling.
     */
    class NoOpErrorHandler implements InstagramErrorListener.CustomHandler {

        @Override
        public void onHandle() {

        }
    }

    /**
     * Parses the raw reply as JSON. Items are added only when "status" is "ok", one HighlightItem
     * per element of "tray". Any parse failure is caught and printed, and items added before it
     * stay. For example {"status":"fail"} adds nothing, so the empty-highlights message becomes
     * visible.
     */
    class HighlightsResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            System.out.println("highlights response-->" + response);
            // Hidden before parsing so the bar disappears even when the reply is not valid JSON.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject highlightjson = new JSONObject(response);

                if (highlightjson.getString("status").equals("ok")) {
                    JSONArray tray = highlightjson.getJSONArray("tray");
                    for (int i = 0; i < tray.length(); i++) {
                        // Each tray element goes back to a string so Gson can map it onto
                        // HighlightItem.
                        highlightItems.add(new Gson().fromJson(tray.getJSONObject(i).toString(), HighlightItem.class));

                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The message is only ever made visible here, never hidden again.
            if (highlightItems.size() == 0)
                emptyHighlightsTv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position indexes highlightItems, the same list the adapter draws, so adapter positions and
     * list indexes match.
     */
    class HighlightClickListener implements AdapterClickListener {

        @Override
        public void onClick(View view, int position) {
            Intent intent = new Intent(ProfileActivity.this, StoryActivity.class);

            Story story = new Story();
            story.setId(user.getPk());
            story.setUser(user);
            // The extra "highlights_id" is what separates a highlight launch from the plain story
            // launch in StoriesButtonClickListener.
            intent.putExtra("highlights_id", highlightItems.get(position).getId());
            intent.putExtra("story", new Gson().toJson(story));
            startActivity(intent);

        }

        @Override
        public void onLongClick(View view, int position) {

        }
    }

    /**
     * Builds the same Story as HighlightClickListener (id set to the user's pk) but adds no
     * highlight id.
     */
    class StoriesButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(ProfileActivity.this, StoryActivity.class);
            Story story = new Story();
            story.setId(user.getPk());
            story.setUser(user);
            intent.putExtra("story", new Gson().toJson(story));
            startActivity(intent);

        }
    }


    class ProfilePicClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            loadHDPic();
        }
    }

    /**
     * Saves the current profile_pic_url into the app download directory as username + ".jpg". A
     * null or empty URL skips both the download and the toast. The toast appears as soon as
     * download returns and does not wait on any result from Downloader. The bar is shown and
     * hidden again within this one call.
     */
    private void loadHDPic() {
        progressBar.setVisibility(View.VISIBLE);
        String imageUrl = user.getProfile_pic_url();
        Log.wtf(TAG, imageUrl + "");
        String directoryName = AppUtils.getDownloadDirectory(this);
        if (imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            Downloader downloader = new Downloader(this);
            downloader.download(imageUrl, directoryName, user.username + ".jpg");
            Toast.makeText(this, "Profile picture saved successfull", Toast.LENGTH_LONG).show();
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    // admob stuff
    private void initAdStuff() {

        // The built request is kept in adRequest and reused by loadInterstitialAds for the
        // interstitial.
        AdRequest.Builder adRequestBuild = new AdRequest.Builder();
        adRequestBuild.addTestDevice("35D65B0E716C44B9A831459AFE908935")
                .addTestDevice("F841923752B368DB16598715EBDE9D6B")
                .addTestDevice("083554AC4DD7B526CE6614D456EF1214");
        adRequest = adRequestBuild.build();
        adView.loadAd(adRequest);

        // A fresh interstitial is made on each call, so a second call through showAd replaces the
        // previous instance.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.story_interstitial));

        loadInterstitialAds();
    }


    /**
     * When the interstitial is loaded it is shown. Otherwise both ads are rebuilt and reloaded
     * through initAdStuff, and show is called on the new instance.
     */
    private void showAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        } else {
            initAdStuff();
            mInterstitialAd.show();

        }
    }

    /**
     * Depends on adRequest, so it must run after initAdStuff has built it.
     */
    private void loadInterstitialAds() {
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Acceptance goes to DownloadAcceptedCallback and refusal to PermissionDeniedCallback.
     */
    private void requestPremissions() {

        RuntimePermission.askPermission(ProfileActivity.this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onAccepted(new DownloadAcceptedCallback())
                .onDenied(new PermissionDeniedCallback())
                .ask();
    }


    /**
     * The file name comes from AppUtils.getImageFileName applied to the username, unlike
     * loadHDPic, which uses username + ".jpg".
     */
    private void startDownload(String url) {
        String fileName = user.getUsername();

        Downloader downloader = new Downloader(this);
        downloader.download(url, AppUtils.getDownloadDirectory(this), AppUtils.getImageFileName(fileName));
    }

    /**
     * Offers a retry after refusal: Ok calls askAgain, which returns through the same accept or
     * deny callbacks; Cancel only closes the dialog.
     */
    class PermissionDeniedCallback implements DeniedCallback {

        class DialogCancelListener implements DialogInterface.OnClickListener {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }

        @Override
        public void onDenied(final PermissionResult permissionResult) {
            //permission denied
            new AlertDialog.Builder(ProfileActivity.this)
                    .setMessage("Please accept our permissions")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            permissionResult.askAgain();
                            dialogInterface.cancel();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogCancelListener())
                    .show();

        }
    }

    /**
     * Runs after the permission is granted. It shows or reloads an ad, posts a snackbar, then
     * downloads whatever profile_pic_url user holds at that moment.
     */
    class DownloadAcceptedCallback implements AcceptedCallback {

        @Override
        public void onAccepted(PermissionResult permissionResult) {
            showAd();
            //permission accepted
            SnackBarrghh.showMessage(ProfileActivity.this, "Starting download ...");
            startDownload(user.getProfile_pic_url());


        }
    }

    /**
     * On a network error hides the progress bar, prints the error, shows a generic error message
     * and closes the activity.
     */
    class ProfileErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.INVISIBLE);
            System.out.println("json-->" + error);
            SnackBarrghh.showAnErrorOccurredMessage(getApplicationContext());
            finish();
        }
    }

    /**
     * Reads user.hd_profile_pic_url_info.url and user.profile_pic_id from the reply into user. It
     * then redraws the header and starts the permission flow, whose accept callback downloads the
     * new URL. A missing key throws and is caught, skipping the later steps: without
     * profile_pic_id the new URL is kept, but the header is not refreshed and no permission
     * request follows.
     */
    class HdProfilePicResponseListener implements Response.Listener<JSONObject> {

        @Override
        public void onResponse(JSONObject response) {
            Log.wtf(TAG, response + "");
            System.out.println("full image json-->" + response);
            // Hidden before parsing so the bar disappears whether or not the expected keys are
            // present.
            progressBar.setVisibility(View.INVISIBLE);

            try {
                JSONObject userJson = response.getJSONObject("user");
                Log.wtf(TAG, userJson + "");
                user.setProfile_pic_url(userJson.getJSONObject("hd_profile_pic_url_info").getString("url"));
                user.setProfile_pic_id(userJson.getString("profile_pic_id"));
                setValues();
                requestPremissions();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
