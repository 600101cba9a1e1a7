/*
 * Looks up accounts by username and lists the matches. Both the search button and the Enter key
 * read the EditText and call loadData. loadData hides the hint and keyboard, rejects blank input,
 * and queues an InstagramRequest for InstantApi.SEARCH plus the encoded name.
 * SearchResponseListener rebuilds the users list from the "users" array, inserting ad placeholder
 * entries at a fixed interval. It then toggles the empty view and refreshes the StoryUserAdapter.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.StoryUserAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.models.StoryUser;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstagramRequest;
import com.alberio.instagramstorydownloader.instastorysaver.network.InstantApi;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AppUtils;
import com.alberio.instagramstorydownloader.instastorysaver.utils.InstagramErrorListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SnackBarrghh;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    InterstitialAd mInterstitialAd;
    ProgressBar progressBar;
    EditText searchET;
    ImageButton searchButton;
    View emptyView;

    protected RecyclerView picsList;
    protected TextView noRecent;
    protected View rootView;

    StoryUserAdapter adapter;
    /**
     * Shared by reference with StoryUserAdapter, and holds parsed users mixed with ad
     * placeholders.
     */
    ArrayList<StoryUser> users = new ArrayList<>();

    /**
     * Returns a fragment whose arguments are an empty Bundle.
     */
    public static SearchFragment newInstance() {
        Bundle args = new Bundle();

        SearchFragment fragment = new SearchFragment();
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
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        initView();
        // Must follow initView, since it attaches listeners to searchButton and searchET, which
        // initView looks up.
        listeners();
        return rootView;
    }

    private void listeners() {
        searchButton.setOnClickListener(new SearchClickListener());
        searchET.setOnKeyListener(new SearchKeyListener());
    }

    private void initView() {
        picsList = rootView.findViewById(R.id.recyclerView);
        adapter = new StoryUserAdapter(getContext(), users);
        picsList.setLayoutManager(new LinearLayoutManager(getContext()));
        picsList.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progressBar);

        searchET = rootView.findViewById(R.id.searchET);
        searchButton = rootView.findViewById(R.id.searchButton);

        noRecent = rootView.findViewById(R.id.no_recent);
        emptyView = rootView.findViewById(R.id.emptyView);
    }

    private void loadData(String username) {
        // The hint and the keyboard are hidden before validation, so even a rejected blank query
        // dismisses them.
        rootView.findViewById(R.id.searchInfo).setVisibility(View.GONE);
        hideKeyBoard();
        // Blank or whitespace-only input is rejected before any request is sent.
        if (username.trim().equals("")) {
            SnackBarrghh.showMessage(getContext(), "Please enter a valid username.");
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The trimmed username is encoded as a query value and appended to the SEARCH base.
        String url = InstantApi.SEARCH + Uri.encode(username.trim());
        // Every search sends its own request. The error listener gets the progress bar and an
        // empty handler.
        InstagramRequest request = new InstagramRequest(getContext(), url, new SearchResponseListener(), new InstagramErrorListener(getContext(), progressBar, new SearchErrorHandler()));
        InstantApi.RestClient.getInstance(getContext()).addToRequestQueue(request);
    }

    class SearchResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Cleared on every response, so the results of an earlier search are replaced rather
            // than added to.
            users.clear();
            System.out.println("search response-->" + response);
            // Hidden before parsing, so the spinner stops even when the body is malformed.
            progressBar.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("ok")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("users");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        StoryUser user = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), StoryUser.class);
                        users.add(user);
                        // After the user at index i, one ad placeholder follows when i is a
                        // positive multiple of ADS_PER_POST; index 0 never triggers one. If
                        // ADS_PER_POST were 3, the users at 3 and 6 would each be followed by one,
                        // so 7 users give 9 rows.
                        if (i > 0 && i % AppUtils.ADS_PER_POST == 0) {
                            StoryUser adUser = new StoryUser();
                            // A default-constructed entry with type 1 marks the ad slot and
                            // carries no user data.
                            adUser.setType(1);
                            users.add(adUser);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure partway through keeps the users added before the bad entry.
                e.printStackTrace();
            }
            // The empty view is shown only when nothing was parsed, and hidden otherwise.
            if (users.size() == 0) {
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
    class SearchErrorHandler implements InstagramErrorListener.CustomHandler {
        @Override
        public void onHandle() {
        }
    }


    /**
     * Clears focus, hides the soft keyboard using the EditText's window token, and sets the window
     * to keep it hidden. Any exception, such as a null activity after detaching, is caught and
     * printed.
     */
    private void hideKeyBoard() {
        try {
            searchET.clearFocus();

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class SearchKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter starts a search, so the matching key-up does not send a
            // second request. Returning true consumes the key so the EditText does not handle it.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                loadData(searchET.getText().toString());
                // The null check covers a key event that arrives after the fragment has left its
                // activity.
                if (getActivity() != null)
                    getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                return true;
            }
            return false;
        }
    }

    class SearchClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes the raw text; trimming and the blank check happen in loadData.
            loadData(searchET.getText().toString());
        }
    }
}
