/*
 * Shows story entries fetched from InstantApi.STORIES in a vertical list. onCreateView inflates
 * the layout, initView binds a StoryAdapter over the stories list, and loadData queues an
 * InstagramRequest on the shared RestClient queue. MyStoriesResponseListener rebuilds the list
 * from the "tray" array and shows the empty view when nothing was parsed. Failures go to an
 * InstagramErrorListener, which receives the progress bar and a handler whose onHandle does
 * nothing.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.alberio.instagramstorydownloader.instastorysaver.utils.InstagramErrorListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyStoriesFragment extends Fragment implements View.OnClickListener {

    InterstitialAd mInterstitialAd;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    View emptyView;

    protected RecyclerView picsList;
    protected TextView noRecent;
    protected View rootView;

    StoryAdapter adapter;
    /**
     * Shared by reference with the adapter, so changes made here appear after
     * notifyDataSetChanged.
     */
    ArrayList<Story> stories = new ArrayList<>();

    /**
     * Returns a fragment whose arguments are an empty Bundle.
     */
    public static MyStoriesFragment newInstance() {
        Bundle args = new Bundle();

        MyStoriesFragment fragment = new MyStoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stories, container, false);
        initView();
        // initView must run first, because loadData uses the progressBar it looks up.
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
        progressBar.setOnClickListener(this);

        noRecent = rootView.findViewById(R.id.no_recent);
        emptyView = rootView.findViewById(R.id.emptyView);
        noRecent.setOnClickListener(this);

    }

    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        // The error listener gets the progress bar and a handler with an empty onHandle, so no
        // extra step runs on failure.
        InstagramRequest request = new InstagramRequest(getContext(), InstantApi.STORIES, new MyStoriesResponseListener(), new InstagramErrorListener(getContext(), progressBar, new MyStoriesErrorHandler()));
        // The request is queued and handled asynchronously, so the list stays empty until the
        // listener runs.
        InstantApi.RestClient.getInstance(getContext()).addToRequestQueue(request);
    }

    /**
     * Parsed entries replace whatever is already in stories, so a recreated view lists them once.
     */
    class MyStoriesResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            stories.clear();
            System.out.println("response-->" + response);
            // The spinner is hidden before parsing, so it disappears even when the body fails to
            // parse.
            progressBar.setVisibility(View.GONE);
            try {
                // A body that is not JSON, that lacks "status" or "tray", or that holds a tray
                // entry Gson cannot map throws into the catch. Entries added before the failure
                // stay in the list.
                JSONObject jsonObject = new JSONObject(response);
                // Any status other than "ok" leaves the list empty.
                if (jsonObject.getString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("tray");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Story story = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Story.class);
                        stories.add(story);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Zero entries covers both a non-ok status and a failure at the first tray entry.
            if (stories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The failure hook passed to InstagramErrorListener; it adds no behaviour.
     */
    class MyStoriesErrorHandler implements InstagramErrorListener.CustomHandler {
        @Override
        public void onHandle() {
        }
    }

}
