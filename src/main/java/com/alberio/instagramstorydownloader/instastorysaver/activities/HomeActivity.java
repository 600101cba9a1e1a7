/*
 * Hosts the main screen: a ViewPager of fragments kept in step with a bottom navigation bar, plus
 * a banner ad and an interstitial ad. onCreate sets up OneSignal push, then initVars binds the
 * views and initializes SharedPref, then adStuff loads both ads. That order matters because
 * adStuff uses mAdView, which initVars finds. Each resume shows the interstitial, first building
 * and loading a new one through adStuff if the current one is not loaded. Tab taps move the pager
 * and swipes check the matching menu item, so the two stay in step both ways.
 */
package com.alberio.instagramstorydownloader.instastorysaver.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.onesignal.OneSignal;
import com.alberio.instagramstorydownloader.instastorysaver.R;
import com.alberio.instagramstorydownloader.instastorysaver.adapters.ViewPagerAdapter;
import com.alberio.instagramstorydownloader.instastorysaver.utils.BottomNavigationViewHelper;
import com.alberio.instagramstorydownloader.instastorysaver.utils.SharedPref;

public class HomeActivity extends AppCompatActivity {
    public BottomNavigationView bottomNavigationView;
    public ViewPager viewPager;
    AdView mAdView;
    /**
     * Replaced with a new instance on every adStuff call; onResume and showAds need it to be
     * non-null, which adStuff in onCreate ensures before the first resume.
     */
    public InterstitialAd mInterstitialAd;

    @Override
    public void onResume() {
        super.onResume();
        showAds();
    }

    /**
     * When the interstitial is not loaded, adStuff rebuilds both ad loads (the banner too) before
     * show is called.
     */
    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            adStuff();
            mInterstitialAd.show();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Notifications that arrive while the app is open are shown as system notifications, and
        // the device is unsubscribed when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        initVars();
        adStuff();
        listeners();
        bottomNavigationView.getMenu().findItem(R.id.navigation_home).setChecked(true);
    }

    private void adStuff() {
        // One request is built and used for both the banner and the interstitial; the listed
        // devices receive test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("35D65B0E716C44B9A831459AFE908935")
                .addTestDevice("F841923752B368DB16598715EBDE9D6B")
                .addTestDevice("083554AC4DD7B526CE6614D456EF1214")
                .build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.home_interstitial));
        mInterstitialAd.loadAd(adRequest);
    }

    public void initVars() {
        mAdView = findViewById(R.id.adView);
        SharedPref.init(this);
        viewPager = findViewById(R.id.pager);
        // Keeps pages up to four positions away from the current one alive instead of recreating
        // them on every swipe.
        viewPager.setOffscreenPageLimit(4);
        bottomNavigationView = findViewById(R.id.navigation);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // Starts on page 1, which matches the navigation_home item checked at the end of onCreate.
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPageChangeListener());
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationItemListener());
        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
    }

    private void listeners() {

    }

    class DialogCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    }

    /**
     * Maps search, home and more to pages 0, 1 and 2 and checks the item by hand; returning false
     * tells the view not to mark the selection itself.
     */
    class BottomNavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_search:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_search).setChecked(true);
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.navigation_home:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_home).setChecked(true);
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.navigation_more:
                    bottomNavigationView.getMenu().findItem(R.id.navigation_more).setChecked(true);
                    viewPager.setCurrentItem(2);
                    break;

            }
            return false;
        }
    }

    class ViewPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Log.d("page", "onPageSelected: " + position);
            // Uses the page index as the menu position, so pages 0, 1 and 2 check the first,
            // second and third items; menu order must match pager order.
            bottomNavigationView.getMenu().getItem(position).setChecked(true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Marks the what's-new dialog as seen by storing 3 under WHATS_NEW_VERSION, then closes the
     * dialog.
     */
    class WhatsNewDismissListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            SharedPref.write("WHATS_NEW_VERSION", 3);
            dialogInterface.cancel();
        }
    }
}
