/*
 * Shows the items of one reel in a pager and saves the one on screen to the app's download folder.
 * onCreate reads the story and picks the reel id, then loadData posts that id to the reel details
 * endpoint. ReelResponseListener turns the reply's items into storyItems, and only then gives the
 * pager its adapter. The download button reads the current item's url into media_url and isVideo,
 * then asks for storage permission. DownloadAcceptedCallback reads those two fields back to name
 * and enqueue the file, so the click must run before the callback.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.github.florent37.runtimepermission.PermissionResult;
import com.github.florent37.runtimepermission.RuntimePermission;
import com.github.florent37.runtimepermission.callbacks.AcceptedCallback;
import com.github.florent37.runtimepermission.callbacks.DeniedCallback;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.StoryViewPageAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.models.Story;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryItem;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramPostRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;
import com.alberio.instagramstorydownloader.instastorysaver.utils.Downloader;
import com.alberio.instagramstorydownloader.instastorysaver.utils.InstagramErrorListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SnackBarrghh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through one reel: a user's current stories, or a highlight when "highlights_id" is given.
 * The Story arrives as JSON in the "story" extra.
 */
public class StoryActivity extends AppCompatActivity {

    // Written by ViewStoryFragment when it loads its item
    public String media_url;

    Story story;
    String reelId;
    /**
     * Set on each download click and read once permission is granted, to choose the .mp4 ending.
     */
    boolean isVideo;
    /**
     * Filled once by ReelResponseListener. It stays empty until the reply arrives, and for good if
     * the reply fails or is not ok.
     */
    ArrayList<StoryItem> storyItems = new ArrayList<>();

    ViewPager viewPager;
    ProgressBar progressBar;
    View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        init();
        loadData();
    }

    private void init() {
        story = new Gson().fromJson(getIntent().getStringExtra("story"), Story.class);
        // A highlight is asked for by its own id; a user's stories by the story's id, the user's pk.
        reelId = getIntent().hasExtra("highlights_id") ? getIntent().getStringExtra("highlights_id") : "" + story.getId();
        // The title is the reel owner's username from the story JSON.
        getSupportActionBar().setTitle(story.getUser().getUsername());

        viewPager = findViewById(R.id.pager);
        progressBar = findViewById(R.id.progressBar);
        emptyView = findViewById(R.id.emptyView);
        findViewById(R.id.downloadButton).setOnClickListener(new DownloadClickListener());
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        try {
            // The body is {"user_ids":[reelId]}, e.g. {"user_ids":["100"]} for the story with id
            // 100. ReelResponseListener looks the reel up under that same string.
            JSONObject body = new JSONObject().put("user_ids", new JSONArray().put(reelId));
            // On failure the shared listener hides the progress bar and shows the error snackbar.
            // NoOpErrorHandler adds nothing, so the pager gets no adapter and the empty view is
            // not shown.
            InstantApi.RestClient.getInstance(this).addToRequestQueue(new InstagramPostRequest(this, body, InstantApi.STORY_DETAILS,
                    new ReelResponseListener(), new InstagramErrorListener(this, progressBar, new NoOpErrorHandler())));
        } catch (Exception e) {
            // If building the body or queueing throws, nothing is sent and the progress bar stays
            // visible.
            e.printStackTrace();
        }
    }

    class NoOpErrorHandler implements InstagramErrorListener.CustomHandler {

        @Override
        public void onHandle() {

        }
    }

    class ReelResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Hidden first, so it goes away even when the reply cannot be parsed.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                // A reply whose status is not "ok" adds no items and falls through to the empty
                // view.
                if (json.getString("status").equals("ok")) {
                    // getJSONObject throws if the reel id is missing from "reels", which also ends
                    // with an empty list.
                    JSONArray items = json.getJSONObject("reels").getJSONObject(reelId).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        // Gson re-reads each item from its JSON text. Items parsed before a
                        // failing one are kept.
                        storyItems.add(new Gson().fromJson(items.getJSONObject(i).toString(), StoryItem.class));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The adapter is set even for an empty list, so the pager shows no pages over the
            // visible empty view.
            if (storyItems.size() == 0)
                emptyView.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new StoryViewPageAdapter(getSupportFragmentManager(), storyItems));
        }
    }

    class DownloadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Before the reply, or for an empty reel, there is no current item to read.
            if (storyItems.isEmpty())
                return;
            // The pager builds the next page ahead, and its fragment writes media_url too, so the
            // url is taken from the item on screen.
            StoryItem item = storyItems.get(viewPager.getCurrentItem());
            // A null video_versions marks a picture, which then uses its first image candidate;
            // otherwise the first video version is used.
            isVideo = item.getVideo_versions() != null;
            media_url = (isVideo ? item.getVideo_versions() : item.getImage_versions2().getCandidates()).get(0).getUrl();
            // Both outcomes come back later through the callbacks, and only acceptance downloads.
            RuntimePermission.askPermission(StoryActivity.this)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .onAccepted(new DownloadAcceptedCallback())
                    .onDenied(new PermissionDeniedCallback())
                    .ask();
        }
    }

    class DownloadAcceptedCallback implements AcceptedCallback {
        @Override
        public void onAccepted(PermissionResult permissionResult) {
            // E.g. "ana_123.jpg", the username plus the current milliseconds; for a video this
            // becomes "ana_123.mp4".
            String fileName = AppUtils.getImageFileName(story.getUser().getUsername());
            if (isVideo)
                fileName = fileName.replaceAll("\\.jpg$", ".mp4");
            // Uses the media_url and isVideo set by the last click and saves into the folder from
            // AppUtils, which Downloader creates if needed.
            new Downloader(StoryActivity.this).download(media_url, AppUtils.getDownloadDirectory(StoryActivity.this), fileName);
            SnackBarrghh.showMessage(StoryActivity.this, "Starting download ...");
        }
    }

    class PermissionDeniedCallback implements DeniedCallback {
        @Override
        public void onDenied(PermissionResult permissionResult) {
            SnackBarrghh.showMessage(StoryActivity.this, "Please accept our permissions");
        }
    }
}
