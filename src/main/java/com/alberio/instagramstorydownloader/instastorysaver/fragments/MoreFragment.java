/*
 * Shows a menu screen built from a fixed list of MoreItem rows in a RecyclerView driven by
 * MoreAdapter, with a version label below it. onCreateView inflates the layout, then runs
 * initViews, initVars, loadData and listeners in that order, because each step uses the views or
 * the adapter made by the step before. Taps reach the AdapterClickListener set on the adapter,
 * which switches on the row position. Depending on the row, it opens downloads, shares the store
 * link, opens the store page, opens a web page, or logs in or out. The context field and
 * SharedPref are set up in onCreate, and the field is refreshed again in onResume.
 */
package com.alberio.instagramstorydownloader.instastorysaver.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.activities.LoginActivity;
import com.alberio.instagramstorydownloader.instastorysaver.activities.MyDownloadsActivity;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.MoreAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.models.MoreItem;
import com.alberio.instagramstorydownloader.instastorysaver.utils.AdapterClickListener;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {

    /**
     * Set in onCreate and again in onResume from getContext(). It is used to build the adapter,
     * the layout manager and the downloads and login intents.
     */
    Context context;

    /**
     * Handed to MoreAdapter by reference. loadData fills it, and the click switch depends on its
     * order for row positions.
     */
    List<MoreItem> moreItems = new ArrayList<>();
    MoreAdapter adapter;

    RecyclerView recyclerView;
    TextView versionInfo;

    /**
     * Returns a fragment whose arguments are an empty Bundle, so no values are passed in.
     */
    public static MoreFragment newInstance() {
        Bundle args = new Bundle();

        MoreFragment fragment = new MoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();
        // SharedPref is initialised here so that the login check in the click listener can read
        // it.
        SharedPref.init(getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        initViews(view);
        // Must follow initViews, since it writes to recyclerView and versionInfo, which initViews
        // looks up.
        initVars();
        // Must follow initVars because it calls notifyDataSetChanged on the adapter created there;
        // listeners also needs that adapter.
        loadData();
        listeners();
        return view;
    }

    /**
     * Wraps moreItems in a MoreAdapter, attaches it to the list, and puts the version string
     * resource in the footer label.
     */
    private void initVars() {
        adapter = new MoreAdapter(context, moreItems);
        recyclerView.setAdapter(adapter);
        versionInfo.setText(getString(R.string.version_info));
    }

    private void initViews(View view) {
        versionInfo = view.findViewById(R.id.versionInfo);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
    }

    private void listeners() {
        // Positions follow the order in loadData: 0 downloads, 1 the "Help Us" heading, 2 share, 3
        // rate, 4 terms, 5 logout. Position 1 has no case, so tapping it does nothing.
        adapter.setListener(new AdapterClickListener() {
            @Override
            public void onClick(View view, int position) {
                Log.d("MoreFragment", position + "" + view.getId() + "=" + view.hashCode());
                switch (position) {
                    case 2:
                        // Opens the system share flow with a plain-text message ending in the
                        // store listing address for this app's package name.
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setAction(Intent.ACTION_SEND);
                        i.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: " + "https://play.google.com/store/apps/details?id=" + getContext().getPackageName());
                        i.setType("text/plain");
                        MoreFragment.this.startActivity(i);
                        break;
                    case 3:
                        // Passes getContext() rather than the field and opens this package's store
                        // page.
                        showRateDialogForRate(getContext());
                        break;
                    case 4:
                        // Opens the terms row's web page in whichever app handles that address.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://appstore.example/"));
                        MoreFragment.this.startActivity(browserIntent);
                        break;
                    case 5:
                        // Logged-in users get a confirmation dialog, and everyone else goes
                        // straight to LoginActivity; false is the fallback passed for a missing
                        // flag.
                        if (SharedPref.read("IS_LOGGED_IN", false)) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Logout?")
                                    .setMessage("You won't be able to view stories.")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                            // SharedPref is initialised again with the current
                                            // context before the stored login state is cleared.
                                            SharedPref.init(getContext());
                                            SharedPref.logout();
                                            // The host activity is finished first, then
                                            // LoginActivity is started from the context field. Any
                                            // exception, such as a null activity once the fragment
                                            // is detached, is caught and printed so the dialog
                                            // callback does not crash.
                                            try {
                                                getActivity().finish();
                                                startActivity(new Intent(context, LoginActivity.class));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        // Cancel only dismisses the dialog and leaves the login
                                        // state untouched.
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        } else {
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }
                        break;
                    case 0:
                        // Position 0 opens the saved-files screen.
                        startActivity(new Intent(context, MyDownloadsActivity.class));
                        break;
                }
            }

            // Long presses are ignored on every row.
            @Override
            public void onLongClick(View v, int position) {

            }
        });
    }


    /**
     * No dialog is shown here. It opens this package's page in an app that handles the market
     * scheme, and falls back to a web store page when no such app exists.
     */
    public static void showRateDialogForRate(Context mContext) {

        Intent intent = null;
        if (mContext != null) {
            String appPackageName = mContext.getPackageName(); // getPackageName() from Context or Activity object
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Reached when no installed app handles the market scheme; the same package id is then
            // opened as a web address instead.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the field in case the fragment was reattached to a different context.
        context = getContext();
    }

    /**
     * Appends six rows in display order and notifies the adapter; the index of each add is the
     * position handled in listeners.
     */
    private void loadData() {
        moreItems.add(new MoreItem(R.drawable.ic_folder1, "My Downloads"));
        // The single-argument constructor gives a row with no icon, which serves as the section
        // heading.
        moreItems.add(new MoreItem("Help Us"));
        moreItems.add(new MoreItem(R.drawable.ic_menu_share1, "Share"));
        moreItems.add(new MoreItem(R.drawable.ic_favorite1, "Rate us"));
        moreItems.add(new MoreItem(R.drawable.ic_file1, "Terms and Conditions"));
        moreItems.add(new MoreItem(R.drawable.ic_logout1, "Logout"));
        adapter.notifyDataSetChanged();
    }

}
