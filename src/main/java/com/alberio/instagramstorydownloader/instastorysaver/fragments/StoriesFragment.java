/*
 * Shows story entries from InstantApi.STORIES in a vertical list, with pull-to-refresh and ad
 * placeholders mixed in. onCreateView inflates the layout, initView binds a StoryAdapter over the
 * stories list and wires the swipe listener, and loadData queues the request on the shared
 * RestClient. StoriesResponseListener clears and rebuilds stories from the "tray" array, then
 * shows or hides the empty view. A swipe calls loadData again, which repeats the same path.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.StoryAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.models.Story;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;
import com.alberio.instagramstorydownloader.instastorysaver.utils.InstagramErrorListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoriesFragment extends Fragment implements View.OnClickListener {

    InterstitialAd mInterstitialAd;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    View emptyView;

    protected RecyclerView picsList;
    protected TextView noRecent;
    protected View rootView;

    StoryAdapter adapter;
    /**
     * Shared by reference with the adapter, so it holds both parsed stories and ad placeholders.
     */
    ArrayList<Story> stories = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        initView();
        // Every new view sends a fresh request; initView must come first because loadData uses the
        // progressBar it looks up.
        loadData();
        return rootView;
    }

    /**
     * Clicks on the list, the progress bar and the empty label all arrive here, and none of the
     * cases acts.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.recyclerView:

                break;
            case R.id.progressBar:

                break;
            case R.id.no_recent:

                break;
        }
    }

    private void initView() {

        picsList = rootView.findViewById(R.id.recyclerView);

        adapter = new StoryAdapter(getContext(), stories);
        picsList.setLayoutManager(new LinearLayoutManager(getContext()));
        picsList.setAdapter(adapter);
        picsList.setOnClickListener(this);

        progressBar = rootView.findViewById(R.id.progressBar);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar.setOnClickListener(this);

        noRecent = rootView.findViewById(R.id.no_recent);
        emptyView = rootView.findViewById(R.id.emptyView);
        noRecent.setOnClickListener(this);

        // Each swipe gesture runs StoriesRefreshListener, which requests the data again.
        swipeRefreshLayout.setOnRefreshListener(new StoriesRefreshListener());
    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // The error listener gets the progress bar and a handler whose onHandle is empty.
        InstagramRequest request = new InstagramRequest(getContext(), InstantApi.STORIES, new StoriesResponseListener(), new InstagramErrorListener(getContext(), progressBar, new StoriesErrorHandler()));
        InstantApi.RestClient.getInstance(getContext()).addToRequestQueue(request);
    }

    class StoriesResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Cleared on each response, so a refresh replaces the list instead of appending to it.
            stories.clear();
            System.out.println("response-->" + response);
            // Hidden before parsing, so the spinner stops even when the body cannot be read.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tray");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Story story = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Story.class);
                        stories.add(story);
                        // After the story at index i, one ad placeholder is added when i is a
                        // positive multiple of ADS_PER_POST. If it were 2, the stories at 2 and 4
                        // would each be followed by one, so 5 stories give 7 rows.
                        if (i > 0 && i % AppUtils.ADS_PER_POST == 0) {
                            Story adStory = new Story();
                            // A default-constructed Story with display_type 1 stands for the ad
                            // slot and carries no story data.
                            adStory.setDisplay_type(1);
                            stories.add(adStory);
                        }
                    }
                }
            } catch (Exception e) {
                // Bad JSON, a missing key or an entry Gson cannot map lands here, and entries
                // added before the failure are kept.
                e.printStackTrace();
            }
            // The empty view is shown only when no entry was added, and hidden otherwise.
            if (stories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The failure hook passed to InstagramErrorListener; it adds no behaviour.
     */
    class StoriesErrorHandler implements InstagramErrorListener.CustomHandler {
        @Override
        public void onHandle() {
        }
    }

    class StoriesRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // The swipe spinner stops at once, and the progressBar that loadData makes visible
            // shows the reload instead.
            swipeRefreshLayout.setRefreshing(false);
            loadData();
        }
    }

}
